/*
 * Turns a player's selection mining request into either a ready operation, a rejection with a
 * reason, or an empty result. prepare checks the selection rules first, then protection over every
 * masked position, and only then calls plan. plan reads the live level once: it keeps the
 * positions MassBreak allows, records each block's state, support need, openness and tool fit in
 * arrays that share one index, and counts blocks that will or will not wear the tool. The snapshot
 * and frontier go into a MiningOperation, and a SelectionMiningTicket carries the tool, ranks and
 * wear split alongside it.
 */
package dev.misavik.server.mining;

import dev.misavik.config.MisaVikConfig;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;
import dev.misavik.selection.SelectionRules;
import dev.misavik.server.MassBreak;
import dev.misavik.server.protect.BlockAction;
import dev.misavik.server.protect.MisaVikProtection;
import dev.misavik.tool.ToolWear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Validates a selection mining command and builds a server-side mining plan. */
public final class SelectionMining {
    private SelectionMining() {
    }

    /**
     * The three results of prepare; being sealed, a switch over them can cover every case.
     */
    public sealed interface Prepared permits Ready, Rejected, Empty {
    }

    public record Ready(MiningOperation operation) implements Prepared {
    }

    public record Rejected(Component reason) implements Prepared {
    }

    public record Empty() implements Prepared {
    }

    public static Prepared prepare(ServerPlayer player, BlockBox box, BlockPos anchor, SelectionMask mask) {
        Component rejection = SelectionRules.validate(player, box, anchor, BlockAction.BREAK);
        if (rejection != null) {
            return new Rejected(rejection);
        }
        List<BlockPos> selection = SelectionRules.positions(box, mask);
        // A single denied position rejects the whole command with a generic protected-area
        // message, rather than mining around it.
        if (MisaVikProtection.firstDenied(player, player.level(), selection, BlockAction.BREAK) != null) {
            return new Rejected(Component.translatable("misavik.message.protected_area"));
        }
        Plan plan = plan(player, box, selection, anchor);
        // Reached when no selected position passes MassBreak.canBreak, so there is nothing to
        // mine.
        if (plan.snapshot().size() == 0) {
            return new Empty();
        }
        // Strictly greater than the configured limit: with a limit of 64, a 64-block plan is not
        // bulk and a 65-block plan is; ServerMiningWorld uses bulk for its storage check and
        // passes it to MassBreak.breakBlock.
        boolean bulk = plan.snapshot().size() > MisaVikConfig.get().noGroundDropsAbove;
        // The ticket remembers the tool the plan was scored against, together with the fit ranks.
        SelectionMiningTicket ticket = new SelectionMiningTicket(player, box, mask, anchor, bulk, plan.rank(),
                plan.worn(), plan.spared());
        // The operation is keyed by the player's UUID, and the ticket rides along as its
        // attachment, which ServerMiningEnvironment casts back.
        return new Ready(new MiningOperation(player.getUUID(), plan.snapshot(), plan.frontier(), ticket));
    }

    /**
     * Everything the planner computes once up front: the minable snapshot, the initial frontier,
     * the tool fit per block, and how many breakable blocks will or will not wear the tool.
     */
    public record Plan(MiningSnapshot snapshot, MiningFrontier frontier, byte[] rank, int worn, int spared) {
    }

    /** Scans the selection and builds the plan for the player's current tool. */
    public static Plan plan(ServerPlayer player, BlockBox box, List<BlockPos> selection, BlockPos anchor) {
        ServerLevel level = player.level();
        // Read once here; the ticket later captures the held stack again and compares it by
        // identity, so the plan and the ticket must see the same stack.
        ItemStack tool = player.getMainHandItem();
        // One classifier per plan: it caches the tool answers per block state.
        ToolFitRules.Classifier classifier = new ToolFitRules.Classifier(tool, player.isCreative());
        List<BlockPos> minable = new ArrayList<>(selection.size());
        for (BlockPos pos : selection) {
            if (MassBreak.canBreak(player, level, pos, level.getBlockState(pos), tool)) {
                // Stored as immutable so later reads cannot be changed through a shared mutable
                // position.
                minable.add(pos.immutable());
            }
        }
        // Every array below is indexed like minable, so index i names the same block in the
        // snapshot, the frontier and the ticket's fit ranks.
        int count = minable.size();
        long[] positions = new long[count];
        BlockState[] originals = new BlockState[count];
        boolean[] needsSupport = new boolean[count];
        boolean[] passable = new boolean[count];
        byte[] rank = new byte[count];
        int worn = 0;
        int spared = 0;
        for (int i = 0; i < count; i++) {
            BlockPos pos = minable.get(i);
            positions[i] = pos.asLong();
            // The original state is kept so ServerMiningWorld can later skip blocks whose block
            // type has changed.
            originals[i] = level.getBlockState(pos);
            needsSupport[i] = needsSupport(level, pos);
            passable[i] = ServerMiningWorld.isOpen(level, pos);
            rank[i] = classifier.fit(originals[i], level, pos).rank();
            // Only blocks whose block-entity verdict actually breaks are counted; skipped ones
            // count in neither total, so worn plus spared can be below count, e.g. 10 blocks with
            // 2 skipped containers, 6 wearing and 2 not gives worn 6, spared 2.
            if (BlockEntityPolicy.classify(level, pos, originals[i], level.getBlockEntity(pos))
                    .verdict().breaks()) {
                if (ToolWear.wears(tool, originals[i], level, pos)) {
                    worn++;
                } else {
                    spared++;
                }
            }
        }
        // The frontier is given the opposite of this direction.
        Direction depth = MiningOrder.depthDirection(player.getEyePosition(), player.getViewVector(1.0F), anchor);
        long seed = MiningOrder.seed(anchor, depth, box, level.dimension().identifier().toString());
        // Besides the openness captured above, the frontier gets a callback that re-reads the
        // level for a packed position each time it is asked.
        MiningFrontier frontier = MiningFrontier.create(positions, anchor, depth.getOpposite(), box, seed,
                needsSupport, passable, rank, packed -> ServerMiningWorld.isOpen(level,
                        BlockPos.of(packed)));
        return new Plan(new MiningSnapshot(positions, originals), frontier, rank, worn, spared);
    }

    /**
     * True for falling blocks, and for any block whose collision shape is not a full cube, such as
     * a slab or a torch.
     */
    static boolean needsSupport(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof FallingBlock
                || !state.isCollisionShapeFullBlock(level, pos);
    }
}
