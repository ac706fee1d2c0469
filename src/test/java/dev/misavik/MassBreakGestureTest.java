package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.client.ClientSelection;
import dev.misavik.server.mining.MiningOperation;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** C4: holding attack on a break preview runs the server's mining, not vanilla's; release stops it. */
class MassBreakGestureTest {

    @Test
    void holdingAttackMinesThroughTheModUntilReleased() {
        try (BreakRig rig = new BreakRig()) {
            rig.press();
            rig.host.tick(40);
            // Past the server's 20-tick idle timeout: the heartbeats keep it going.
            assertNotNull(rig.operation());
            long left = rig.stone();
            assertTrue(left < 27);
            // Vanilla would have broken the aimed block within 8 ticks; the mod breaks it last.
            assertTrue(rig.level.getBlockState(BreakRig.ANCHOR).is(Blocks.STONE));
            assertEquals(List.of(), rig.level.getItems());
            assertTrue(rig.host.client.player.swinging);
            float progress = ClientSelection.mineProgress();
            assertTrue(progress > 0);
            int width = (int) (122 * progress);
            assertTrue(rig.host.client.render().draws().stream().anyMatch(d -> d.kind().equals("fill")
                    && d.color() == 0xFF66D06A && d.x2() - d.x() == width));

            // Another pickaxe taken in hand: its request replaces the operation at once.
            MiningOperation before = rig.operation();
            rig.player.getInventory().setItem(1, new ItemStack(Items.IRON_PICKAXE));
            rig.host.client.player.getInventory().setSelectedSlot(1);
            rig.host.tick(2);
            assertNotNull(rig.operation());
            assertNotSame(before, rig.operation());

            // A quick release, press and release within one server tick: the last release counts.
            rig.host.server.tickServer();
            rig.release();
            rig.host.client.tick();
            rig.press();
            rig.host.client.tick();
            rig.release();
            rig.host.client.tick();
            rig.host.tick(1);
            assertNull(rig.operation());
            assertEquals(0F, ClientSelection.mineProgress());
            left = rig.stone();
            rig.host.tick(20);
            assertEquals(left, rig.stone());
        }
    }
}
