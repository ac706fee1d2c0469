/*
 * Keeps the last CAPACITY ticks in four parallel arrays that share one write slot, so entry i of
 * each array describes the same tick. record fills the slot at next, advances next modulo CAPACITY
 * and caps size at CAPACITY, so once full each new tick overwrites the oldest. summary reduces
 * whatever is held to an average, nearest-rank percentiles and maxima, and nothing is recorded
 * while the switch is off.
 */
package dev.misavik.server.mining;

import java.util.Arrays;
import java.util.Locale;

/**
 * A rolling window of per-tick costs of {@link MiningScheduler#tick}.
 *
 * <p>Records what a tick spent and what it did; switched off by default. It is
 * a fixed ring, so it never grows.</p>
 */
public final class MiningPerf {
    /** Five minutes at 20 TPS. */
    public static final int CAPACITY = 6000;

    private final long[] nanos = new long[CAPACITY];
    private final int[] breaks = new int[CAPACITY];
    private final int[] checks = new int[CAPACITY];
    private final int[] operations = new int[CAPACITY];

    /**
     * Slot the next record writes; once the ring is full it also holds the oldest tick.
     */
    private int next;
    private int size;
    private boolean enabled;

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Forgets everything, but keeps the switch. */
    public void reset() {
        // Old values stay in the arrays but sit at or beyond size, so summary never reads them.
        next = 0;
        size = 0;
    }

    public void record(long tickNanos, int brokenThisTick, int checkedThisTick, int activeOperations) {
        if (!enabled) {
            return;
        }

        nanos[next] = tickNanos;
        breaks[next] = brokenThisTick;
        checks[next] = checkedThisTick;
        operations[next] = activeOperations;
        next = (next + 1) % CAPACITY;
        size = Math.min(CAPACITY, size + 1);
    }

    public Summary summary() {
        // Until the ring fills, the recorded ticks sit in slots 0 to size-1, so copying and
        // scanning that prefix covers them all; once full it covers every slot. Slot order does
        // not matter to sums, maxima or the sorted copy.
        long[] sorted = Arrays.copyOf(nanos, size);
        long total = 0;
        long totalBreaks = 0;
        long totalChecks = 0;
        int maxOperations = 0;
        int maxBreaks = 0;
        for (int i = 0; i < size; i++) {
            total += nanos[i];
            totalBreaks += breaks[i];
            totalChecks += checks[i];
            maxOperations = Math.max(maxOperations, operations[i]);
            maxBreaks = Math.max(maxBreaks, breaks[i]);
        }

        Arrays.sort(sorted);

        // The average uses integer division, so it truncates to whole nanoseconds; an empty window
        // yields zero for every field.
        return new Summary(
                size,
                size == 0 ? 0 : total / size,
                percentile(sorted, 0.50),
                percentile(sorted, 0.95),
                percentile(sorted, 0.99),
                size == 0 ? 0 : sorted[size - 1],
                totalBreaks,
                totalChecks,
                maxBreaks,
                maxOperations
        );
    }

    private static long percentile(long[] sorted, double fraction) {
        if (sorted.length == 0) {
            return 0;
        }

        // Nearest rank: with 10 ticks, 0.95 gives ceil(9.5)-1 = 9, the slowest tick, and 0.50
        // gives 4; the clamp keeps the index from falling to -1.
        int index = (int) Math.ceil(fraction * sorted.length) - 1;
        return sorted[Math.clamp(index, 0, sorted.length - 1)];
    }

    /** What a window of ticks cost. All times are nanoseconds. */
    public record Summary(
            int ticks,
            long avgNanos,
            long p50Nanos,
            long p95Nanos,
            long p99Nanos,
            long maxNanos,
            long totalBreaks,
            long totalChecks,
            int maxBreaksInATick,
            int maxOperations
    ) {
        public double breaksPerTick() {
            return ticks == 0 ? 0 : (double) totalBreaks / ticks;
        }

        public String format() {
            return String.format(Locale.ROOT,
                    "ticks=%d avg=%.3fms p50=%.3fms p95=%.3fms p99=%.3fms max=%.3fms"
                            + " breaks=%d (%.2f/tick, max %d) checks=%d maxOps=%d",
                    ticks,
                    avgNanos / 1.0e6,
                    p50Nanos / 1.0e6,
                    p95Nanos / 1.0e6,
                    p99Nanos / 1.0e6,
                    maxNanos / 1.0e6,
                    totalBreaks,
                    breaksPerTick(),
                    maxBreaksInATick,
                    totalChecks,
                    maxOperations
            );
        }
    }
}
