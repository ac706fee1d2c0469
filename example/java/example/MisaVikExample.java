package example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * The host's part and no more: boots the loader stand-in with the mod on the class path, starts an
 * integrated server with a small level, joins one client that has the mod and ticks a few times.
 * What the mod logs goes to the console.
 */
public final class MisaVikExample {

    public static void main(String[] args) throws Exception {
        Path config = Files.createTempDirectory("misavik-example");
        System.setProperty("fabric.configDir", config.toString());
        Knot.start(true);

        MinecraftServer server = new MinecraftServer(false);
        ServerLevel level = server.overworld();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        server.start();

        Minecraft client = Minecraft.getInstance();
        client.joinServer(server, "Player", true);
        for (int i = 0; i < 5; i++) {
            server.tickServer();
            client.tick();
        }
        System.out.println("config written: " + Files.readString(config.resolve("misavik.json")).length() + " bytes");
        server.stop();
    }
}
