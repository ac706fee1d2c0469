package dev.misavik.server.mining;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * One owner's in-flight mining job, moved one block at a time by
 * {@link MiningScheduler}.
 *
 * <p>An operation owns no level access. It reads the world only through a
 * {@link MiningWorld} the scheduler provides for the current tick.</p>
 *
 * <p><b>Banked progress.</b> Each tick accrues work. The operation breaks the
 * current block once its accrued work covers that block's cost, carrying the
 * remainder into the next block; work that does not cover the cost is stored
 * as partial progress on the current block.</p>
 *
 * <p>Geometry is a {@link MiningTraversal} and per-block safety is the
 * {@link MiningWorld}.</p>
 */
public final class MiningOperation {
    /** Tolerance for comparing banked work against the remaining cost. */
    private static final double EPSILON = 1.0e-9;

    /** Monotonic ids give {@link #toString} stable, comparable names. */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** The outcome of one {@link #step}; which budget to charge is the caller's. */
    public enum Step {
        BROKE,
        BROKE_BLOCK_ENTITY,
        /** Examined and passed over without breaking. */
        SKIPPED,
        /** Waiting on more banked work. */
        NEEDS_WORK,
        /** Ready to break, but the break budget withholds it. */
        BLOCKED,
        /** Operation over. */
        FINISHED,
    }

    /**
     * Ids come from one shared counter, so they start at 1 and stay unique across every operation
     * in this process.
     */
    private final long id = SEQUENCE.incrementAndGet();
    private final UUID owner;
    private final MiningSnapshot snapshot;
    private final MiningTraversal traversal;
    private final @Nullable Object attachment;
    private final MiningStats stats = new MiningStats();

    /** Kept index in progress, or -1 between choices. */
    private int current = -1;

    /** Work accrued and not yet spent on a break. */
    private double bankedTicks;
    /** Fraction of {@link #current} already worked. */
    private double currentProgress;

    private @Nullable MiningEnd end;

    /** Per-tick counters the scheduler reads back to charge the shared budget. */
    private int checksThisTick;
    private int breaksThisTick;
    private int blockEntityBreaksThisTick;

    /**
     * Defaults to flat index order, which never reports an index unreachable.
     */
    public MiningOperation(UUID owner, MiningSnapshot snapshot, @Nullable Object attachment) {
        this(owner, snapshot, MiningTraversal.sequential(snapshot.size()), attachment);
    }

    public MiningOperation(UUID owner, MiningSnapshot snapshot, MiningTraversal traversal, @Nullable Object attachment) {
        this.owner = owner;
        this.snapshot = snapshot;
        this.traversal = traversal;
        this.attachment = attachment;
    }

    public long id() {
        return id;
    }

    public UUID owner() {
        return owner;
    }

    public MiningSnapshot snapshot() {
        return snapshot;
    }

    public MiningTraversal traversal() {
        return traversal;
    }

    public @Nullable Object attachment() {
        return attachment;
    }

    public MiningStats stats() {
        return stats;
    }

    /** How many indices have been examined or broken — the moving cursor. */
    public int cursor() {
        return traversal.processed();
    }

    /** The index in progress, or -1 between choices. */
    public int currentIndex() {
        return current;
    }

    public int remaining() {
        return snapshot.size() - traversal.processed();
    }

    /** Work accrued and not yet spent on a break. */
    public double bankedTicks() {
        return bankedTicks;
    }

    /** Fraction of the index in progress already worked, 0 when between choices. */
    public double currentProgress() {
        return currentProgress;
    }

    /** Fraction of the snapshot handled so far, in {@code [0, 1]}. */
    public float progress() {
        if (snapshot.size() == 0) {
            return 1.0F;
        }

        // Counts the worked fraction of the index in progress. For example, 3 of 8 processed plus
        // half a block gives 3.5 / 8 = 0.4375.
        return (float) Math.min(1.0, (traversal.processed() + currentProgress) / snapshot.size());
    }

    public boolean finished() {
        return end != null;
    }

    public @Nullable MiningEnd end() {
        return end;
    }

    /** Ends the operation. The first reason wins. */
    public void end(MiningEnd reason) {
        if (end == null) {
            end = reason;
        }
    }

    /** Accrues work. A no-op once finished, and ignores non-positive values. */
    public void accrue(double ticks) {
        // Zero, negative and NaN values all fail the test, so the bank never shrinks here.
        if (end == null && ticks > 0) {
            bankedTicks += ticks;
        }
    }

    int checksThisTick() {
        return checksThisTick;
    }

    int breaksThisTick() {
        return breaksThisTick;
    }

    int blockEntityBreaksThisTick() {
        return blockEntityBreaksThisTick;
    }

    /** Called by the scheduler at the start of every tick for this operation. */
    void resetTickCounters() {
        checksThisTick = 0;
        breaksThisTick = 0;
        blockEntityBreaksThisTick = 0;
    }

    /**
     * Examines or breaks exactly one block, then returns.
     *
     * @param mayBreak          whether break traffic is still open for the tick;
     *                          when false a ready break returns {@link Step#BLOCKED}
     *                          and the block is re-examined on a later step
     * @param mayBreakBlockEntity whether a block-entity block may be broken in
     *                          this step; other blocks only use {@code mayBreak}
     */
    public Step step(MiningWorld world, boolean mayBreak, boolean mayBreakBlockEntity) {
        if (end != null) {
            return Step.FINISHED;
        }

        if (current < 0) {
            // -1 from the traversal completes the operation even when remaining() is still above
            // zero. Indices the traversal cannot reach are then left untouched.
            current = traversal.next(world::isOpen, world::wouldOpen);
            if (current < 0) {
                end(MiningEnd.COMPLETED);
                return Step.FINISHED;
            }
        }

        int index = current;
        // Every step that gets past here costs a check, including skips, NEEDS_WORK and BLOCKED.
        checksThisTick++;

        // mayOpen is false because an unreachable index was never examined, so it must not open
        // the indices behind it.
        if (traversal.unreachable(index, world::wouldOpen)) {
            stats.recordUnreachable();
            skip(index, world, /* mayOpen */ false);
            return Step.SKIPPED;
        }

        MiningVerdict verdict = world.inspect(index);
        if (verdict.stops()) {
            // Any stop verdict other than STOP_PROTECTED ends as STORAGE_FULL.
            end(verdict == MiningVerdict.STOP_PROTECTED ? MiningEnd.PROTECTED : MiningEnd.STORAGE_FULL);
            return Step.FINISHED;
        }

        if (verdict.skips()) {
            stats.record(verdict);
            skip(index, world, /* mayOpen */ true);
            return Step.SKIPPED;
        }

        double cost = world.cost(index);
        // A zero cost passes and then breaks at once without spending banked work. That also keeps
        // the division below away from zero.
        if (Double.isNaN(cost) || Double.isInfinite(cost) || cost < 0) {
            stats.recordUnbreakable();
            skip(index, world, /* mayOpen */ true);
            return Step.SKIPPED;
        }

        // Only the unworked part of the block is owed. For example, cost 4 at progress 0.25
        // leaves 3; a bank of 1 then raises progress to 0.5 and empties the bank.
        double remaining = (1.0 - currentProgress) * cost;
        // EPSILON stops rounding from leaving a fully paid block one step short.
        if (bankedTicks + EPSILON < remaining) {
            currentProgress = Math.min(1.0, currentProgress + bankedTicks / cost);
            bankedTicks = 0;
            return Step.NEEDS_WORK;
        }

        boolean blockEntity = verdict == MiningVerdict.BREAK_BLOCK_ENTITY;
        if (!mayBreak || (blockEntity && !mayBreakBlockEntity)) {
            // Leave the banked work in place: the block is ready, only the budget
            // withholds it, so it can break on a later step.
            return Step.BLOCKED;
        }

        // The clamp absorbs the up-to-EPSILON shortfall the test above allows. For example, a bank
        // of 5 against a remaining cost of 3 carries 2 into the next block.
        bankedTicks = Math.max(0.0, bankedTicks - remaining);
        // The index is marked processed before breakBlock runs, so a refused or failed break never
        // comes up again.
        current = -1;
        currentProgress = 0;
        traversal.begin(index);

        breaksThisTick++;
        if (blockEntity) {
            blockEntityBreaksThisTick++;
        }

        MiningBreakOutcome outcome = world.breakBlock(index);
        // The break and its counters are already charged; the stats do not record this outcome.
        if (outcome == MiningBreakOutcome.REFUSED_PROTECTED) {
            // A protection refusal stops the operation rather than being retried.
            end(MiningEnd.PROTECTED);
            return blockEntity ? Step.BROKE_BLOCK_ENTITY : Step.BROKE;
        }

        stats.record(outcome);
        if (outcome == MiningBreakOutcome.TOOL_BROKE) {
            end(MiningEnd.TOOL_BROKE);
        } else if (outcome == MiningBreakOutcome.OVERFLOWED) {
            end(MiningEnd.STORAGE_FULL);
        } else {
            // Only an index the world now reports open extends reachability. A cancelled break can
            // leave the block in place.
            if (world.isOpen(snapshot.packed(index))) {
                traversal.opened(index, world::isOpen);
            }

            completeIfDone();
        }

        return blockEntity ? Step.BROKE_BLOCK_ENTITY : Step.BROKE;
    }

    /** Moves past {@code index} without breaking it. */
    private void skip(int index, MiningWorld world, boolean mayOpen) {
        current = -1;
        currentProgress = 0;
        traversal.begin(index);

        if (mayOpen && world.isOpen(snapshot.packed(index))) {
            // A skipped index that is already open still lets the traversal
            // reach the indices behind it.
            traversal.opened(index, world::isOpen);
        }

        completeIfDone();
    }

    private void completeIfDone() {
        if (traversal.processed() >= snapshot.size()) {
            end(MiningEnd.COMPLETED);
        }
    }

    @Override
    public String toString() {
        return "MiningOperation#" + id
                + "{owner=" + owner
                + ", processed=" + traversal.processed() + "/" + snapshot.size()
                + ", current=" + current
                + ", banked=" + bankedTicks
                + ", progress=" + currentProgress
                + ", end=" + end
                + ", " + stats + "}";
    }
}
