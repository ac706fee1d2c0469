/*
 * Tests mining rules without the client: the scheduler's budgets and rotation, the frontier's
 * reachability and anchor ordering, and LootEnvelope's upper bound on a loot table's drops. The
 * scheduler test uses a fake environment whose blocks always break at zero cost, so only the
 * budgets limit each tick. The world logs each break by the operation's attachment name. The loot
 * test needs a real server level to build loot parameters, so it starts a TestHost.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.selection.BlockBox;
import dev.misavik.server.LootEnvelope;
import dev.misavik.server.mining.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.*;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.*;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Rules a mining run depends on: shared budgets and rotation, reachability, the loot bound. */
class MiningRulesTest {

    @Test
    void theSchedulerKeepsToItsBudgetsAndRotatesWhoGoesFirst() {
        // Each tick breaks four blocks in turns, A then B.
        assertEquals("ABAB|ABAB", run(new MiningBudgets(5, 2, 100, 100, 1)));
        // Three blocks per tick, and the second tick starts with B, so the operation that goes
        // first rotates.
        assertEquals("ABA|BAB", run(new MiningBudgets(3, 2, 100, 100, 1)));
        // One block per tick: A on the first tick, B on the second.
        assertEquals("A|B", run(new MiningBudgets(1, 1, 100, 100, 1)));
    }

    /** Two ticks of two four-block operations, A submitted first, whose blocks cost nothing. */
    private static String run(MiningBudgets budgets) {
        StringBuilder log = new StringBuilder();
        MiningScheduler scheduler = new MiningScheduler(() -> budgets, 1.0);
        MiningEnvironment environment = new MiningEnvironment() {
            public MiningWorld attach(MiningOperation operation) {
                return new MiningWorld() {
                    // Every block breaks, costs nothing and counts as open, so only the budgets
                    // decide how many break per tick.
                    public MiningVerdict inspect(int index) { return MiningVerdict.BREAK; }
                    public double cost(int index) { return 0; }
                    public MiningBreakOutcome breakBlock(int index) {
                        log.append(operation.attachment());
                        return MiningBreakOutcome.BROKEN;
                    }
                    public boolean isOpen(long packed) { return true; }
                    public boolean wouldOpen(int index) { return true; }
                };
            }
            public void afterTick(MiningOperation operation, MiningWorld world) {}
            public void finished(MiningOperation operation, MiningWorld world) {}
        };
        for (String name : List.of("A", "B")) {
            // Each operation has four packed positions, 0..3, and four empty state slots; its
            // third argument is the name that gets logged.
            scheduler.submit(new MiningOperation(UUID.randomUUID(),
                    new MiningSnapshot(new long[] {0, 1, 2, 3}, new BlockState[4]), name), environment);
        }
        scheduler.tick(environment);
        scheduler.tick(environment);
        // The split assumes both ticks broke the same number of blocks: "ABABAB" becomes
        // "ABA|BAB".
        return log.insert(log.length() / 2, '|').toString();
    }

    @Test
    void theFrontierSkipsCellsOpenSpaceCannotReachAndHandsOutTheAnchorLast() {
        // Only the cell on the player's (west) side of the anchor is open; the gap to x = 2 is not.
        Set<Long> open = Set.of(new BlockPos(-1, 0, 0).asLong());
        BlockPos far = new BlockPos(2, 0, 0);
        // Index 0 holds BlockPos.ZERO, which packs to 0L, so it is the anchor; index 1 is the far
        // cell.
        MiningFrontier frontier = MiningFrontier.create(new long[] {0L, far.asLong()}, BlockPos.ZERO,
                Direction.WEST, BlockBox.of(BlockPos.ZERO, far), 1L, new boolean[2], new boolean[2], open::contains);
        // The far cell is offered first and is then reported unreachable; after begin(1), the
        // anchor comes out last.
        assertEquals(1, frontier.next(open::contains, index -> true));
        assertTrue(frontier.unreachable(1, index -> true));
        frontier.begin(1);
        assertEquals(0, frontier.next(open::contains, index -> true));
    }

    @Test
    void theLootEnvelopeBoundsEveryRoll() {
        // The host only supplies a server level for the loot parameters.
        TestHost host = new TestHost(false, false);
        try {
            // One or two rolls of one to three cobblestone.
            LootTable table = new LootTable(List.of(new LootPool(List.of(new LootItem(Items.COBBLESTONE, List.of(),
                    List.of(new SetItemCountFunction(List.of(), UniformGenerator.between(1, 3), false)))),
                    List.of(), List.of(), UniformGenerator.between(1, 2))), List.of());
            LootParams params = new LootParams.Builder(host.server.overworld())
                    .withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                    .withParameter(LootContextParams.TOOL, new ItemStack(Items.IRON_PICKAXE))
                    .withParameter(LootContextParams.BLOCK_STATE, Blocks.STONE.defaultBlockState())
                    .create(LootContextParamSets.BLOCK);
            // The cobblestone bound is two rolls times three items, which is 6.
            assertEquals(new LootEnvelope(2, Map.of(Items.COBBLESTONE, 6), 0), LootEnvelope.of(table, params));
        } finally {
            host.close();
        }
    }
}
