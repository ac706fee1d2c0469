/*
 * Tests mass breaking through BreakRig: a held attack breaking a 27-block stone cube into the
 * inventory, overflow into the tool's backpack, a stop when nothing fits, refusals with their
 * messages, and a timeout when the client goes silent. The static block registers two global
 * listeners. One records the positions about to break while a test has set breaks. The other
 * denies the permission node named in deniedNode. Both fields are static and shared, so each test
 * that sets them clears them again in finally.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.client.ClientSelection;
import dev.misavik.config.MisaVikConfig;
import dev.misavik.tool.ToolStorage;

import eu.pb4.common.protection.api.CommonProtection;
import eu.pb4.common.protection.api.ProtectionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.lucko.fabric.api.permissions.v0.PermissionCheckEvent;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** S3: StartMine to broken blocks and delivered drops, and the refusals. */
class MassBreakTest {
    /** Blocks the mod was about to break, a null after any not bordering open space; null when not watching. */
    static List<BlockPos> breaks;
    /**
     * The permission node to deny; while null, the listener denies none.
     */
    static String deniedNode;

    static {
        TestHost.boot();
        // The listener always returns true, so it never cancels a break; it only records.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity) -> {
            // ArrayList.add returns true, so while breaks is set every position is recorded and
            // its six neighbours are checked. A block with no air beside it adds a trailing null.
            if (breaks != null && breaks.add(pos)
                    && List.of(Direction.values()).stream().noneMatch(d -> level.getBlockState(pos.relative(d)).isAir())) breaks.add(null);
            return true;
        });
        // Nodes other than deniedNode get DEFAULT, which leaves their decision to the normal
        // rules.
        PermissionCheckEvent.EVENT.register((source, node) -> node.equals(deniedNode) ? TriState.FALSE : TriState.DEFAULT);
    }

    @Test
    void holdingAttackBreaksTheCubeOverTicksIntoTheInventory() {
        breaks = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        try (BreakRig rig = new BreakRig()) {
            rig.press();
            int ticks = 0;
            // The 400-tick cap keeps the loop from running forever if breaking stalls.
            for (; rig.stone() > 0 && ticks < 400; ticks++) {
                rig.host.tick(1);
                // Only positive progress is recorded, so the checks below see just the ticks where
                // the client showed mining.
                if (ClientSelection.mineProgress() > 0) progress.add(ClientSelection.mineProgress());
            }
            // Hardness 1.5 at pickaxe speed 6 costs 7.5 ticks a block.
            assertTrue(ticks >= 27 * 7, "took " + ticks);
            assertEquals(27, BreakRig.count(rig.player.getInventory().getNonEquipmentItems(), Items.COBBLESTONE));
            assertEquals(List.of(), rig.level.getItems());
            // One point of tool damage for each of the 27 blocks broken.
            assertEquals(27, rig.tool().getDamageValue());
            // Sorting leaves the list unchanged only when progress never went down.
            assertEquals(progress.stream().sorted().toList(), progress);
            assertTrue(progress.getLast() > 0.95F);
            // The frontier's order: each block reached through open space, the aimed one last.
            assertEquals(27, breaks.size());
            assertEquals(BreakRig.ANCHOR, breaks.getLast());
            assertFalse(breaks.contains(null));
        } finally {
            // Resetting breaks stops the static listener from recording in later tests.
            breaks = null;
        }
    }

    @Test
    void dropsGoToTheBackpackWhenTheInventoryIsFullAndStopWhenNothingFits() {
        try (BreakRig rig = new BreakRig()) {
            // With slots 1..35 full of dirt the inventory has no room, so all 27 cobblestone must
            // go to the backpack.
            fill(rig);
            rig.holdUntilGone();
            assertEquals(27, BreakRig.count(ToolStorage.read(rig.tool()), Items.COBBLESTONE));
            assertEquals(List.of(), rig.level.getItems());
        }
        try (BreakRig rig = new BreakRig()) {
            // Room for 24 more cobblestone on a stack in the inventory, and none in the backpack.
            fill(rig);
            rig.player.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 40));
            ToolStorage.write(rig.tool(), Collections.nCopies(162, new ItemStack(Items.DIRT, 64)));
            rig.press();
            // Ticks until the first overlay message arrives, with a cap of 300 ticks.
            for (int i = 0; i < 300 && rig.player.overlayMessages.isEmpty(); i++) rig.host.tick(1);
            assertEquals(List.of("misavik.message.storage_full"), BreakRig.keys(rig.player.overlayMessages));
            // 24 of the 27 blocks fill the stack (40 + 24 = 64), so 27 - 24 = 3 stone remain.
            assertEquals(3, rig.stone());
            assertEquals(64, rig.player.getInventory().getItem(1).getCount());
            // The end latches: heartbeats while the button stays down do not start the rest.
            rig.host.tick(40);
            assertEquals(3, rig.stone());
            assertEquals(List.of(), rig.level.getItems());
        }
    }

    /**
     * Slot 0 is left alone.
     */
    private static void fill(BreakRig rig) {
        for (int slot = 1; slot < 36; slot++) rig.player.getInventory().setItem(slot, new ItemStack(Items.DIRT, 64));
    }

    @Test
    void protectionPermissionAndAxisLengthRefuseWithTheirMessages() {
        Identifier claim = Identifier.fromNamespaceAndPath("test", "claims");
        try (BreakRig rig = new BreakRig()) {
            CommonProtection.register(claim, new ProtectionProvider() {
                @Override
                public boolean canBreakBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
                    // A single protected position is enough: refusal then checks that all 27 stone
                    // remain.
                    return !pos.equals(new BlockPos(3, 66, 1));
                }
            });
            assertEquals("misavik.message.protected_area", refusal(rig));
            CommonProtection.unregister(claim);
            deniedNode = "misavik.mass_break";
            assertEquals("misavik.message.no_permission", refusal(rig));
            deniedNode = null;
            MisaVikConfig config = new MisaVikConfig();
            // A limit of 2 is below the cube's three-block sides.
            config.maxAxisLength = 2;
            MisaVikConfig.replace(config);
            assertEquals("misavik.message.axis_too_long", refusal(rig));
        } finally {
            CommonProtection.unregister(claim);
            deniedNode = null;
            MisaVikConfig.replace(new MisaVikConfig());
        }
        try (BreakRig rig = new BreakRig()) {
            // Re-aimed while mining at a selection reaching past the cube, which is protected:
            // the old selection stops breaking too.
            rig.press();
            rig.host.tick(10);
            CommonProtection.register(claim, new ProtectionProvider() {
                @Override
                public boolean canBreakBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
                    // Only the cube's own positions may be broken, so any selection reaching past
                    // the cube hits a protected block.
                    return BreakRig.cube().anyMatch(pos::equals);
                }
            });
            // Turning the client player re-aims the preview while mining is still under way.
            rig.host.client.player.setYRot(-68F);
            rig.host.tick(2);
            assertEquals("misavik.message.protected_area", BreakRig.keys(rig.player.overlayMessages).getFirst());
            // A null operation shows the earlier, unprotected selection was stopped as well.
            assertNull(rig.operation());
        } finally {
            CommonProtection.unregister(claim);
        }
    }

    /**
     * Holds attack for 30 ticks and then releases it. It checks that nothing broke and no
     * operation is left, then returns the first message key shown.
     */
    private static String refusal(BreakRig rig) {
        rig.player.overlayMessages.clear();
        rig.press();
        rig.host.tick(30);
        rig.release();
        rig.host.tick(1);
        assertEquals(27, rig.stone());
        assertNull(rig.operation());
        return BreakRig.keys(rig.player.overlayMessages).getFirst();
    }

    @Test
    void aSilentClientTimesOut() {
        try (BreakRig rig = new BreakRig()) {
            rig.press();
            rig.host.tick(30);
            assertNotNull(rig.operation());
            // The client stops ticking, so no heartbeat comes.
            for (int i = 0; i < 22; i++) rig.host.server.tickServer();
            assertNull(rig.operation());
            long left = rig.stone();
            for (int i = 0; i < 20; i++) rig.host.server.tickServer();
            assertEquals(left, rig.stone());
            // Stone still standing shows the run was cut short by the timeout.
            assertTrue(left > 0);
        }
    }
}
