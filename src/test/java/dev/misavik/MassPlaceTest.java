/*
 * Tests server-side mass placing: a cell taken during a run, a cell claimed during a run, a
 * two-cell block, creative mode, the order material is drawn from, and PlacementTransaction's
 * outcomes. JUnit creates a new instance for each test, so each test gets its own TestHost.
 * startSlowRun throttles placing so the world can be changed between batches. close unregisters
 * the claim, resets the shared config and closes the host after every test. The transaction cases
 * call PlacementTransaction.run with a fake Port whose call order is logged.
 */
package dev.misavik;

import static dev.misavik.MassPlaceGestureTest.countWall;
import static dev.misavik.MassPlaceGestureTest.holdAndCommitWall;
import static dev.misavik.MassPlaceGestureTest.rightClick;
import static dev.misavik.MassPlaceGestureTest.saw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.misavik.client.ClientSelection;
import dev.misavik.config.MisaVikConfig;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;
import dev.misavik.server.PlacementTransaction;
import dev.misavik.server.PlacementTransaction.Outcome;
import dev.misavik.tool.ToolStorage;

import eu.pb4.common.protection.api.CommonProtection;
import eu.pb4.common.protection.api.ProtectionProvider;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S4: PlaceShape fills the free cells over ticks, paying one item per block, and reports how it ended. */
class MassPlaceTest {

    private static final Identifier CLAIM = Identifier.fromNamespaceAndPath("test", "claim");
    private final TestHost host = new TestHost(true, true);

    @AfterEach
    void close() {
        // Unregistering is harmless for tests that never registered the claim.
        CommonProtection.unregister(CLAIM);
        MisaVikConfig.replace(new MisaVikConfig());
        host.close();
    }

    /** Right clicks with {@code perTick} blocks placed per tick; the first batch runs at once. */
    private void startSlowRun(int perTick) {
        MisaVikConfig config = new MisaVikConfig();
        config.maxBlocksPerTick = perTick;
        MisaVikConfig.replace(config);
        KeyMapping.click(MassPlaceGestureTest.USE);
        // One tick is enough for the click to arrive and the first batch to be placed.
        host.tick(1);
    }

    @Test
    void aCellTakenDuringTheRunIsSkippedUnpaidAndReported() {
        ServerPlayer player = holdAndCommitWall(host, Items.DIRT, 12);
        startSlowRun(1);
        // With one block per tick, only the first block is down after that tick.
        assertEquals(1, countWall(host, Blocks.DIRT));
        // Flag 3 updates the block's neighbours and sends the change to clients, so the run meets
        // the cobblestone.
        host.server.overworld().setBlock(new BlockPos(0, 64, 0), Blocks.COBBLESTONE.defaultBlockState(), 3);
        host.tick(10);
        // Eight dirt blocks: the nine cells minus the one taken by cobblestone.
        assertEquals(8, countWall(host, Blocks.DIRT));
        // 12 - 8 = 4, so the skipped cell cost nothing.
        assertEquals(4, player.getInventory().getItem(0).getCount());
        // The message reports 8 placed out of 9.
        assertTrue(saw(player, "misavik.message.partial_place", 8, 9), player.overlayMessages.toString());
        assertTrue(host.server.overworld().sounds.stream().anyMatch(sound -> sound.sound() == SoundEvents.GRAVEL_PLACE
                && sound.pos().equals(player.blockPosition())));
    }

    @Test
    void aCellClaimedDuringTheRunStopsIt() {
        ServerPlayer player = holdAndCommitWall(host, Items.DIRT, 12);
        startSlowRun(1);
        // The closest cells come first; (0, 64, 0) is the seventh.
        CommonProtection.register(CLAIM, new ProtectionProvider() {
            @Override
            public boolean canPlaceBlock(Level level, BlockPos pos, NameAndId profile, Player who) {
                return !pos.equals(new BlockPos(0, 64, 0));
            }
        });
        host.tick(10);
        // Six placed before the claimed seventh cell stopped the run, and 12 - 6 = 6 dirt are
        // left.
        assertEquals(6, countWall(host, Blocks.DIRT));
        assertEquals(6, player.getInventory().getItem(0).getCount());
        assertTrue(saw(player, "misavik.message.stopped_place", 6, 9,
                Component.translatable("misavik.message.protected_area")), player.overlayMessages.toString());
    }

    @Test
    void aTwoCellBlockIsRefused() {
        ServerPlayer player = holdAndCommitWall(host, Items.OAK_DOOR, 12);
        // The client offers no mass placing for it, so the request is sent as a modified client would.
        assertNull(ClientSelection.previewBox());
        // The box matches the wall cells that countWall checks.
        BlockBox box = new BlockBox(-1, 64, 0, 1, 64, 2);
        ClientPlayNetworking.send(new MisaVikPayloads.PlaceShape(box, new BlockPos(0, 64, 0), Direction.UP,
                new Vector3f(0.5F, 0.0F, 0.5F), false, SelectionMask.full(box)));
        host.tick(2);
        assertTrue(saw(player, "misavik.message.two_cell_block"), player.overlayMessages.toString());
        assertEquals(0, countWall(host, Blocks.OAK_DOOR));
    }

    @Test
    void creativePlayersPlaceWithoutSpending() {
        ServerPlayer player = host.server.getPlayerList().getPlayers().get(0);
        // Creative mode is set before the shape is committed.
        player.setGameMode(GameType.CREATIVE);
        holdAndCommitWall(host, Items.DIRT, 1);
        rightClick(host);
        assertEquals(9, countWall(host, Blocks.DIRT));
        // All nine cells are filled, and the single held dirt is still there.
        assertEquals(1, player.getInventory().getItem(0).getCount());
    }

    @Test
    void materialComesFromTheHandThenTheInventoryThenAToolBackpack() {
        // There are 16 dirt in all: 3 in slot 0, 3 in slot 2 and 10 in the pickaxe's backpack,
        // enough for nine cells.
        ServerPlayer player = holdAndCommitWall(host, Items.DIRT, 3);
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        ToolStorage.insert(pickaxe, new ItemStack(Items.DIRT, 10));
        player.getInventory().setItem(1, pickaxe);
        player.getInventory().setItem(2, new ItemStack(Items.DIRT, 3));
        host.client.player.getInventory().setSelectedSlot(2);
        startSlowRun(4);
        // Four placed: three from the hand (slot 2), then one from slot 0, none from the backpack.
        assertEquals(0, player.getInventory().getItem(2).getCount());
        assertEquals(2, player.getInventory().getItem(0).getCount());
        // The next tick places four more from slot 0 (2) and the backpack (2); the tick after
        // places the last one from the backpack. That leaves 10 - 3 = 7 in the backpack.
        host.tick(2);
        assertEquals(9, countWall(host, Blocks.DIRT));
        assertEquals(0, player.getInventory().getItem(0).getCount());
        assertEquals(7, ToolStorage.countOf(player.getInventory().getItem(1), new ItemStack(Items.DIRT)));
    }

    /** Checks come before payment; only a clean failure that allows it is refunded. */
    @Test
    void placementTransactionOutcomes() {
        // A denied cell makes no calls, and neither does an occupied one on the next line.
        assertEquals("DENIED", run(false, true, true, true, true));
        assertEquals("SKIPPED", run(true, false, true, true, true));
        assertEquals("take NO_MATERIAL", run(true, true, false, true, true));
        assertEquals("take place PLACED", run(true, true, true, true, true));
        // A failed placement that may not be refunded ends as ATTEMPTED, with no refund call.
        assertEquals("take place ATTEMPTED", run(true, true, true, false, false));
        assertEquals("take place refund REFUNDED", run(true, true, true, false, true));
    }

    /**
     * Builds a Port from the five answers. It logs only take, place and refund, then returns the
     * log followed by the outcome's name.
     */
    private static String run(boolean may, boolean free, boolean paid, boolean placed, boolean refundable) {
        StringBuilder calls = new StringBuilder();
        Outcome outcome = PlacementTransaction.run(new PlacementTransaction.Port() {
            @Override public boolean mayPlace() { return may; }
            @Override public boolean isFree() { return free; }
            @Override public boolean take() { calls.append("take "); return paid; }
            @Override public boolean allowsCleanFailureRefund() { return refundable; }
            @Override public boolean place() { calls.append("place "); return placed; }
            @Override public void refund() { calls.append("refund "); }
        });
        return calls + outcome.name();
    }
}
