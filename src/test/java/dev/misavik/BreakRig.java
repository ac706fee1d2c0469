package dev.misavik;

import com.mojang.blaze3d.platform.InputConstants;

import dev.misavik.server.MiningSessions;
import dev.misavik.server.mining.MiningOperation;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * A joined modded client with an iron pickaxe, west of a free-standing 3×3×3 stone cube (x 1..3,
 * y 64..66, z -1..1), aimed at its west face with that cube committed as its shape in the editor.
 */
final class BreakRig implements AutoCloseable {
    static final InputConstants.Key ATTACK = InputConstants.Type.MOUSE.getOrCreate(InputConstants.MOUSE_BUTTON_LEFT);
    static final BlockPos ANCHOR = new BlockPos(1, 65, 0);

    final TestHost host = new TestHost(true, true);
    final ServerPlayer player = host.client.getConnection().serverPlayer();
    final ServerLevel level = host.server.overworld();

    BreakRig() {
        cube().forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        player.getInventory().setItem(0, new ItemStack(Items.IRON_PICKAXE));
        host.client.player.setPos(-1.5, 64, 0.5);
        // G, then a scroll for each wall to grow: looking away from the volume, the wall facing
        // back along the look moves out. G again commits.
        float[][] looks = {{-90, 0}, {90, 0}, {90, 0}, {0, 90}, {0, -90}, {0, 0}, {180, 0}, {-90, 0}};
        for (int i = 0; i < looks.length; i++) {
            host.client.player.setYRot(looks[i][0]);
            host.client.player.setXRot(looks[i][1]);
            if (i == 0 || i == looks.length - 1) KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_G));
            host.tick(1);
            if (i > 0 && i < looks.length - 1) host.client.mouseHandler.onScroll(0L, 0, 1);
        }
        host.tick(1);
    }

    static Stream<BlockPos> cube() {
        return IntStream.range(0, 27).mapToObj(i -> new BlockPos(1 + i % 3, 64 + i / 3 % 3, -1 + i / 9));
    }

    ItemStack tool() {
        return player.getMainHandItem();
    }

    long stone() {
        return cube().filter(pos -> level.getBlockState(pos).is(Blocks.STONE)).count();
    }

    MiningOperation operation() {
        return MiningSessions.scheduler().get(player.getUUID());
    }

    void press() {
        KeyMapping.click(ATTACK);
        KeyMapping.set(ATTACK, true);
    }

    void release() {
        KeyMapping.set(ATTACK, false);
    }

    /** Holds attack until the cube is gone, or 400 ticks pass. */
    void holdUntilGone() {
        press();
        for (int ticks = 0; stone() > 0 && ticks < 400; ticks++) host.tick(1);
    }

    static int count(List<ItemStack> stacks, Item item) {
        return stacks.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    static List<String> keys(List<Component> messages) {
        return messages.stream().map(m -> ((TranslatableContents) m.getContents()).getKey()).toList();
    }

    @Override
    public void close() {
        release();
        host.close();
    }
}
