package dev.misavik;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;

/** Boots the loader stand-in once per JVM and stands up a server with one joined client. */
public final class TestHost {

    public static final Path CONFIG_DIR;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("misavik-test-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("fabric.configDir", CONFIG_DIR.toString());
        Knot.start(true);
    }

    public final MinecraftServer server = new MinecraftServer(false);
    public final Minecraft client = Minecraft.getInstance();

    /** A started integrated server with a stone floor at y = 63, and a client joined when asked. */
    public TestHost(boolean join, boolean modded) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                server.overworld().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        server.start();
        if (join) client.joinServer(server, "Player", modded);
    }

    public static void boot() {
        // The static initializer has booted the loader.
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    public void close() {
        if (client.getConnection() != null) client.disconnect();
        server.stop();
    }
}
