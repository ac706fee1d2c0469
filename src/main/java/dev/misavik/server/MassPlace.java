/*
 * Runs a player's bulk block placement as one Run per player, kept in a static map keyed by UUID.
 * start validates the selection, protection and material, collects replaceable targets sorted
 * nearest-first, stores the Run and places the first batch at once. tick then advances every
 * stored run by up to maxBlocksPerTick positions. Each position goes through PlacementTransaction
 * with a WorldStep port that checks protection, free space, payment, placement and refund. A run
 * leaves the map when it completes, stops, aborts, or is removed by forget or clear, and its
 * finished flag makes any later advance a no-op.
 */
package dev.misavik.server;

import dev.misavik.MisaVik;
import dev.misavik.config.MisaVikConfig;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.ExactPlacementContext;
import dev.misavik.selection.SelectionMask;
import dev.misavik.selection.SelectionRules;
import dev.misavik.selection.UtilityBlocks;
import dev.misavik.server.protect.BlockAction;
import dev.misavik.server.protect.MisaVikProtection;
import dev.misavik.tool.MaterialSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Server-side batched block placement through vanilla's {@code BlockItem} placement.
 *
 * <p>The server rebuilds every target from the selection, re-validates the selection before every
 * placement step and spreads the work over ticks, reporting why a run stopped.
 */
public final class MassPlace {

    /**
     * Holds at most one run per player; start refuses to begin a second while one is stored.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private MassPlace() {}

    public static void start(ServerPlayer player, BlockBox box, BlockPos anchor,
                             Direction against, Vector3fc clickOffset, InteractionHand hand,
                             SelectionMask mask) {
        // Rejects the request when the player already has a run, is a spectator, or the mask does
        // not fit the box.
        if (RUNS.containsKey(player.getUUID()) || player.isSpectator()
                || !SelectionRules.maskFits(box, mask)) return;

        ItemStack held = player.getItemInHand(hand);
        if (!(held.getItem() instanceof BlockItem blockItem)) return;
        // Blocks that occupy two cells are refused for the whole selection.
        if (UtilityBlocks.occupiesTwoCells(blockItem.getBlock().defaultBlockState())) {
            player.sendOverlayMessage(Component.translatable("misavik.message.two_cell_block")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Component reason = SelectionRules.validate(player, box, anchor, BlockAction.PLACE);
        if (reason != null) {
            player.sendOverlayMessage(reason.copy().withStyle(ChatFormatting.RED));
            return;
        }

        ServerLevel level = player.level();
        List<BlockPos> area = SelectionRules.positions(box, mask);
        // The whole area is checked up front, so a single denied position cancels the run before
        // anything is placed.
        if (MisaVikProtection.firstDenied(player, level, area, BlockAction.PLACE) != null) {
            player.sendOverlayMessage(Component.translatable("misavik.message.protected_area")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        List<BlockPos> targets = collectTargets(player, box, area, blockItem);
        // An empty target list ends the call silently.
        if (targets.isEmpty()) return;
        // A single-item template serves for counting, consuming and refunding material.
        ItemStack template = held.copyWithCount(1);
        // Outside creative mode, the player needs at least one item per target before the run
        // starts. Example: 12 targets and 11 items gives no_material.
        if (!player.isCreative() && MaterialSource.count(player, template) < targets.size()) {
            player.sendOverlayMessage(Component.translatable("misavik.message.no_material")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Run run = new Run(player, box, anchor, blockItem, template, hand, against,
                sanitise(clickOffset), targets);
        RUNS.put(player.getUUID(), run);
        // The first batch runs in this call. The two-argument remove drops only this run, not one
        // stored later under the same UUID.
        if (advance(player, run)) RUNS.remove(player.getUUID(), run);
    }

    public static void tick(MinecraftServer server) {
        if (RUNS.isEmpty()) return;
        // Iterates over a copy because advance, abort and forget remove entries from RUNS while
        // the loop runs.
        for (Map.Entry<UUID, Run> entry : List.copyOf(RUNS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A player who is no longer online ends their run without a message.
            if (player == null || advance(player, entry.getValue())) {
                RUNS.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Marking the run finished makes any reference still held stop at its next advanceBatch check.
     */
    public static void forget(ServerPlayer player) {
        Run run = RUNS.remove(player.getUUID());
        if (run != null) run.finished = true;
    }

    public static boolean isRunning(ServerPlayer player) { return RUNS.containsKey(player.getUUID()); }
    /**
     * Only runs whose level belongs to the given server are forgotten.
     */
    public static void clear(MinecraftServer server) {
        for (Run run : List.copyOf(RUNS.values())) {
            if (run.context.level().getServer() == server) forget(run.context.owner());
        }
    }

    /**
     * A RuntimeException aborts the run and reports it as finished. An Error aborts the run too
     * but is rethrown.
     */
    private static boolean advance(ServerPlayer player, Run run) {
        try {
            return advanceBatch(player, run);
        } catch (RuntimeException failure) {
            abort(player, run, failure);
            return true;
        } catch (Error failure) {
            abort(player, run, failure);
            throw failure;
        }
    }

    private static void abort(ServerPlayer player, Run run, Throwable failure) {
        run.finished = true;
        // Removes by the owner's UUID and the run itself, which also covers a player object other
        // than the owner.
        RUNS.remove(run.context.owner().getUUID(), run);
        MisaVik.LOGGER.error("[MisaVik] placement aborted by exception: player={}, dimension={}, "
                        + "index={}; the failed cell was not refunded after entering placement code, no retry",
                player.getUUID(), run.context.dimension(), run.index, failure);
    }

    /**
     * Returns true when the run is over and should leave RUNS; false keeps it for the next tick.
     */
    private static boolean advanceBatch(ServerPlayer player, Run run) {
        if (run.finished) return true;
        ServerLevel level = run.context.level();
        // The budget is at least 1 even if the config holds zero or a negative value, so every
        // tick makes progress.
        int budget = Math.max(1, MisaVikConfig.get().maxBlocksPerTick);
        SoundType sound = null;
        while (budget-- > 0 && run.index < run.targets.size()) {
            // Stops when the run was finished elsewhere or the player no longer matches the run's
            // OperationContext.
            if (run.finished || !run.context.matches(player)) return stop(player, run, "misavik.message.invalid_player");
            // Re-validate the selection before every placement step.
            Component reason = SelectionRules.validate(player, run.box, run.anchor, BlockAction.PLACE);
            if (reason != null) return stop(player, run, reason);
            // The index advances before the transaction runs, so a position that throws or fails
            // is never retried.
            BlockPos pos = run.targets.get(run.index++);
            PlacementTransaction.Outcome outcome = PlacementTransaction.run(
                    new WorldStep(player, run, level, pos));
            // Protection denial and missing material stop the whole run. Other non-placed outcomes
            // only count as skipped.
            switch (outcome) {
                case PLACED -> {
                    run.placed++;
                    sound = level.getBlockState(pos).getSoundType();
                }
                case SKIPPED, REFUNDED, ATTEMPTED -> run.skipped++;
                case DENIED -> { return stop(player, run, "misavik.message.protected_area"); }
                case NO_MATERIAL -> { return stop(player, run, "misavik.message.no_material"); }
            }
        }
        // One sound per batch, from the last placed block, at the player's position. Example:
        // volume 1.0 gives (1.0 + 1.0) / 2 = 1.0, and pitch 1.0 gives 0.8.
        if (sound != null) {
            level.playSound(null, player.blockPosition(), sound.getPlaceSound(), SoundSource.BLOCKS,
                    (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        }
        if (run.index < run.targets.size()) return false;
        // The partial message appears only when some targets were skipped; a full run finishes
        // silently.
        if (run.skipped > 0) {
            player.sendOverlayMessage(Component.translatable("misavik.message.partial_place",
                    run.placed, run.targets.size()).withStyle(ChatFormatting.YELLOW));
        }
        run.finished = true;
        return true;
    }

    private static boolean stop(ServerPlayer player, Run run, String key) {
        return stop(player, run, Component.translatable(key));
    }

    /**
     * Sets finished and returns true, so callers remove the run from RUNS.
     */
    private static boolean stop(ServerPlayer player, Run run, Component reason) {
        run.finished = true;
        player.sendOverlayMessage(Component.translatable("misavik.message.stopped_place",
                run.placed, run.targets.size(), reason).withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Reads the main hand regardless of which hand placement will use. A non-block item yields a
     * null BlockItem, which disables the already-satisfied skip.
     */
    public static List<BlockPos> collectTargets(ServerPlayer player, BlockBox box,
                                                SelectionMask mask) {
        ItemStack held = player.getMainHandItem();
        BlockItem blockItem = held.getItem() instanceof BlockItem value ? value : null;
        return collectTargets(player, box,
                SelectionRules.positions(box, mask), blockItem);
    }

    private static List<BlockPos> collectTargets(ServerPlayer player, BlockBox box,
                                                 List<BlockPos> source, BlockItem blockItem) {
        ServerLevel level = player.level();
        MisaVikConfig config = MisaVikConfig.get();
        boolean trustedVanilla = blockItem != null && isTrustedVanillaPlacement(blockItem);
        List<BlockPos> targets = new ArrayList<>();
        for (BlockPos pos : source) {
            BlockState state = level.getBlockState(pos);
            // Drops positions that cannot be replaced, positions already holding the target block
            // (trusted vanilla items only), and fluid blocks unless placeIntoFluids is enabled.
            if (!state.canBeReplaced()
                    || (trustedVanilla && alreadySatisfied(blockItem, state))
                    || (!config.placeIntoFluids && state.getBlock() instanceof LiquidBlock)) {
                continue;
            }
            targets.add(pos);
        }
        // Closest to the player's eyes first.
        Vec3 eye = player.getEyePosition();
        // Sorts by squared distance from the eyes to each block centre, so the nearest cells are
        // placed first.
        targets.sort(Comparator.comparingDouble(pos -> pos.distToCenterSqr(eye)));
        return targets;
    }

    /** The selected block is already there and has no other possible state. */
    private static boolean alreadySatisfied(BlockItem blockItem, BlockState state) {
        // True only for a block with a single possible state, so no property of the existing block
        // could differ from a new placement.
        return state.is(blockItem.getBlock()) && state.getBlock().getStateDefinition()
                .getPossibleStates().size() == 1;
    }

    /**
     * Vanilla items of vanilla single-cell blocks, for which an already satisfied target may be
     * skipped without a placement attempt.
     */
    private static boolean isTrustedVanillaPlacement(BlockItem blockItem) {
        Identifier item = BuiltInRegistries.ITEM.getKey(blockItem);
        Identifier block = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
        // Requires the item and block ids to be in the minecraft namespace, both classes to be in
        // net.minecraft packages, and the block not to occupy two cells.
        return item != null && block != null
                && "minecraft".equals(item.getNamespace())
                && "minecraft".equals(block.getNamespace())
                && blockItem.getClass().getName().startsWith("net.minecraft.")
                && blockItem.getBlock().getClass().getName().startsWith("net.minecraft.")
                && !UtilityBlocks.occupiesTwoCells(blockItem.getBlock().defaultBlockState());
    }

    public static BlockHitResult hitResultFor(BlockPos target, Direction against,
                                              Vector3fc clickOffset) {
        // The hit location is the target's minimum corner plus the sanitised offset.
        Vec3 location = new Vec3(
                target.getX() + clickOffset.x(),
                target.getY() + clickOffset.y(),
                target.getZ() + clickOffset.z());
        return new BlockHitResult(location, against, target, false);
    }

    /** Keep packet-supplied offsets inside the unit cell before they enter placement logic. */
    public static Vector3fc sanitise(Vector3fc clickOffset) {
        return new Vector3f(clamp01(clickOffset.x()), clamp01(clickOffset.y()), clamp01(clickOffset.z()));
    }

    private static float clamp01(float value) {
        // NaN becomes the cell centre, 0.5. Other values are clamped, so 1.7 becomes 1.0 and -0.2
        // becomes 0.0.
        if (Float.isNaN(value)) return 0.5F;
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /** One placement step at a single position. */
    private static final class WorldStep implements PlacementTransaction.Port {
        private final ServerPlayer player; private final Run run; private final ServerLevel level;
        private final BlockPos pos; private final ExactPlacementContext context;
        /**
         * Records whether take charged the player; refund gives nothing back when this is false.
         */
        private boolean paid;
        private WorldStep(ServerPlayer player, Run run, ServerLevel level, BlockPos pos) {
            this.player = player; this.run = run; this.level = level; this.pos = pos;
            this.context = new ExactPlacementContext(player, run.hand, run.template.copy(),
                    MassPlace.hitResultFor(pos, run.against, run.clickOffset));
        }
        @Override public boolean mayPlace() {
            return MisaVikProtection.mayModify(player, level, pos, BlockAction.PLACE);
        }
        @Override public boolean isFree() {
            BlockState current = level.getBlockState(pos);
            // Re-checks the world at placement time, since the cell may have been filled after
            // targets were collected.
            if (run.trustedVanillaPlacement && MassPlace.alreadySatisfied(run.blockItem, current)) {
                return false;
            }
            return context.accepts(context) && context.canPlace();
        }
        @Override public boolean take() {
            // Set before consuming, so creative players are never refunded.
            paid = !player.isCreative();
            return MaterialSource.consumeOne(player, run.hand, run.template);
        }
        /**
         * Lets PlacementTransaction refund a clean failure only for trusted vanilla placements.
         */
        @Override public boolean allowsCleanFailureRefund() { return run.trustedVanillaPlacement; }
        /**
         * Counts as placed only when vanilla placement reports that it consumed the action.
         */
        @Override public boolean place() { return run.blockItem.place(context).consumesAction(); }
        @Override public void refund() {
            // The refund goes into the inventory, and any part that does not fit is dropped at the
            // player.
            if (!paid) return; ItemStack refund = run.template.copy();
            player.getInventory().add(refund); if (!refund.isEmpty()) player.drop(refund, false);
        }
    }

    /**
     * Per-player run state. targets keeps its sorted order, index points at the next target, and
     * placed and skipped count the outcomes for the final messages.
     */
    private static final class Run {
        private final OperationContext context; private final BlockBox box;
        private final BlockPos anchor; private final BlockItem blockItem; private final ItemStack template;
        private final InteractionHand hand; private final Direction against;
        private final Vector3fc clickOffset; private final List<BlockPos> targets;
        private final boolean trustedVanillaPlacement;
        private int placed; private int index; private int skipped; private boolean finished;
        private Run(ServerPlayer player, BlockBox box, BlockPos anchor, BlockItem blockItem, ItemStack template,
            InteractionHand hand, Direction against, Vector3fc clickOffset, List<BlockPos> targets) {
            // anchor is stored as an immutable copy, so a mutable position passed in cannot change
            // the run's validation anchor later.
            this.context = new OperationContext(player); this.box = box; this.anchor = anchor.immutable();
            this.blockItem = blockItem; this.template = template; this.hand = hand; this.against = against;
            this.clickOffset = clickOffset; this.targets = targets;
            // Computed once per run and shared by every WorldStep for isFree and the refund
            // policy.
            this.trustedVanillaPlacement = MassPlace.isTrustedVanillaPlacement(blockItem);
        }
    }
}
