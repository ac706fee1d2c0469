package dev.misavik.server.mining;

import dev.misavik.MisaVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Moves every in-flight mining operation forward one tick, sharing one set of
 * budgets.
 *
 * <p>Operations are kept in registration order, one per owner. Within a tick
 * they are served round robin from a <em>rotating</em> start, so no operation
 * can starve the others just by having been started first.</p>
 *
 * <p>It owns no level types; {@link MiningEnvironment} attaches an operation to
 * a world for the current tick.</p>
 */
public final class MiningScheduler {
    /**
     * Keyed by owner, in registration order, which distribute uses as the round-robin order.
     */
    private final Map<UUID, MiningOperation> operations = new LinkedHashMap<>();
    private final Supplier<MiningBudgets> budgets;
    private final double workPerTick;
    private final MiningPerf perf = new MiningPerf();

    /** Where the next tick's round robin starts. */
    private int rotation;

    /** Block examinations made last tick. */
    private int lastChecks;

    private int lastBreaks;

    public MiningScheduler() {
        this(MiningBudgets::fromConfig, 1.0D);
    }

    public MiningScheduler(Supplier<MiningBudgets> budgets, double workPerTick) {
        this.budgets = budgets;
        this.workPerTick = workPerTick;
    }

    public MiningPerf perf() {
        return perf;
    }

    public int size() {
        return operations.size();
    }

    public @Nullable MiningOperation get(UUID owner) {
        return operations.get(owner);
    }

    /** In registration order. */
    public List<MiningOperation> operations() {
        // A copy, so callers can iterate while operations are submitted or retired.
        return List.copyOf(operations.values());
    }

    /** Breaks the last tick produced across every operation. */
    public int lastBreaks() {
        return lastBreaks;
    }

    public int lastChecks() {
        return lastChecks;
    }

    /**
     * Registers {@code operation}, cancelling and finishing any other operation
     * its owner already had — one in-flight run per owner.
     */
    public void submit(MiningOperation operation, MiningEnvironment environment) {
        // Removing before putting moves the owner's entry to the end of the order. Resubmitting
        // the same object only moves it and does not end it.
        MiningOperation previous = operations.remove(operation.owner());
        if (previous != null && previous != operation) {
            previous.end(MiningEnd.CANCELLED);
            environment.finished(previous, null);
        }

        operations.put(operation.owner(), operation);
    }

    /** Finishes the owner's operation with {@code reason}, if it has one. */
    public @Nullable MiningOperation cancel(UUID owner, MiningEnd reason, MiningEnvironment environment) {
        MiningOperation operation = operations.remove(owner);
        if (operation != null) {
            operation.end(reason);
            environment.finished(operation, null);
        }

        return operation;
    }

    /** Cancels every operation with {@code reason}. */
    public void cancelAll(MiningEnd reason, MiningEnvironment environment) {
        // Iterates a copy because cancel removes from the map.
        for (MiningOperation operation : List.copyOf(operations.values())) {
            cancel(operation.owner(), reason, environment);
        }
    }

    /**
     * Advances every operation one tick: attaches each to its world, accrues the
     * per-tick work into its bank, shares the global budgets out among them, then
     * runs the after-tick hook and retires finished operations.
     */
    public void tick(MiningEnvironment environment) {
        // Cleared before the empty check so the getters read 0 after an idle tick.
        lastBreaks = 0;
        lastChecks = 0;

        if (operations.isEmpty()) {
            return;
        }

        long started = perf.enabled() ? System.nanoTime() : 0L;
        MiningBudgets limits = budgets.get();
        List<MiningOperation> live = new ArrayList<>(operations.size());
        List<MiningWorld> worlds = new ArrayList<>(operations.size());

        // Iterates a copy because retire removes from the map.
        for (MiningOperation operation : List.copyOf(operations.values())) {
            operation.resetTickCounters();

            // An operation whose world cannot attach is retired before it is
            // counted as live.
            MiningWorld world = null;
            if (!operation.finished()) {
                try {
                    world = environment.attach(operation);
                } catch (RuntimeException e) {
                    fail(operation, e);
                }
            }

            // An operation ended between ticks keeps its earlier reason, since end keeps the
            // first. A null world ends it as CANCELLED.
            if (world == null || operation.finished()) {
                operation.end(MiningEnd.CANCELLED);
                retire(operation, world, environment);
                continue;
            }

            // Only live operations accrue, and they do so before any step this tick.
            operation.accrue(workPerTick);

            live.add(operation);
            worlds.add(world);
        }

        distribute(live, worlds, limits);

        // The after-tick hook follows arbitration; finished operations are then retired.
        for (int i = 0; i < live.size(); i++) {
            MiningOperation operation = live.get(i);
            if (!operation.finished()) {
                try {
                    environment.afterTick(operation, worlds.get(i));
                } catch (RuntimeException e) {
                    fail(operation, e);
                }
            }

            if (operation.finished()) {
                retire(operation, worlds.get(i), environment);
            }
        }

        if (perf.enabled()) {
            perf.record(System.nanoTime() - started, lastBreaks, lastChecks, live.size());
        }
    }

    private void distribute(List<MiningOperation> live, List<MiningWorld> worlds, MiningBudgets limits) {
        int count = live.size();
        if (count == 0) {
            return;
        }

        // The operation count can change between ticks, so the stored rotation is reduced by the
        // current count.
        int offset = Math.floorMod(rotation, count);
        int lastServed = -1;
        boolean[] active = new boolean[count];
        int activeCount = count;
        Arrays.fill(active, true);

        int checks = limits.globalChecks();
        int breaks = limits.globalBreaks();
        int blockEntityBreaks = limits.globalBlockEntityBreaks();

        // Runs until no operation is active or the global check budget is spent.
        while (activeCount > 0 && checks > 0) {
            // Each pass gives each active operation at most one step. The outer loop keeps
            // repeating passes while checks remain.
            for (int k = 0; k < count && checks > 0; k++) {
                int i = (offset + k) % count;
                if (!active[i]) {
                    continue;
                }

                MiningOperation operation = live.get(i);

                // An operation at its own check limit leaves the round, even if global checks
                // remain.
                if (operation.checksThisTick() >= limits.operationChecks()) {
                    active[i] = false;
                    activeCount--;
                    continue;
                }

                // A block-entity break also needs ordinary break permission, so it draws on both
                // budgets.
                boolean mayBreak = breaks > 0 && operation.breaksThisTick() < limits.operationBreaks();
                boolean mayBreakBlockEntity = mayBreak && blockEntityBreaks > 0;

                int checksBefore = operation.checksThisTick();
                int breaksBefore = operation.breaksThisTick();
                int blockEntityBefore = operation.blockEntityBreaksThisTick();

                MiningOperation.Step step;
                try {
                    step = operation.step(worlds.get(i), mayBreak, mayBreakBlockEntity);
                } catch (RuntimeException e) {
                    fail(operation, e);
                    step = MiningOperation.Step.FINISHED;
                }

                // Charges by counter differences, so an operation that threw still pays for
                // whatever it counted first.
                int spentChecks = operation.checksThisTick() - checksBefore;
                int spentBreaks = operation.breaksThisTick() - breaksBefore;

                checks -= spentChecks;
                breaks -= spentBreaks;
                blockEntityBreaks -= operation.blockEntityBreaksThisTick() - blockEntityBefore;
                lastChecks += spentChecks;
                lastBreaks += spentBreaks;

                if (spentBreaks > 0) {
                    lastServed = i;
                }

                // NEEDS_WORK and BLOCKED drop out for the rest of the tick. Only BROKE,
                // BROKE_BLOCK_ENTITY and SKIPPED stay in the round.
                if (step == MiningOperation.Step.NEEDS_WORK
                        || step == MiningOperation.Step.BLOCKED
                        || step == MiningOperation.Step.FINISHED
                        || operation.finished()) {
                    active[i] = false;
                    activeCount--;
                }
            }
        }

        // Next tick starts one past the last operation that broke a block, or
        // one past this tick's start when nothing broke.
        rotation = lastServed >= 0 ? lastServed + 1 : offset + 1;
    }

    private void retire(MiningOperation operation, @Nullable MiningWorld world, MiningEnvironment environment) {
        // Removes only when the map still holds this object, so a newer operation for the same
        // owner stays registered.
        if (operations.get(operation.owner()) == operation) {
            operations.remove(operation.owner());
        }

        try {
            environment.finished(operation, world);
        } catch (RuntimeException e) {
            // A failure to settle one run must not stop the others; the run is
            // already unregistered.
            MisaVik.LOGGER.error("[MisaVik] Failed to finish mining operation {}", operation, e);
        }
    }

    /**
     * end keeps the first reason, so an operation that already had one keeps it rather than
     * FAILED.
     */
    private static void fail(MiningOperation operation, RuntimeException e) {
        MisaVik.LOGGER.error("[MisaVik] Mining operation {} stopped after an exception", operation, e);
        operation.end(MiningEnd.FAILED);
    }
}
