/*
 * Counts what one operation did with its indices: one counter for blocks broken, one for breaks an
 * event cancelled, and six skip buckets fed by the verdict, cost and reachability checks. skipped
 * sums only the six skip buckets, so broken and cancelled blocks stay out of it.
 */
package dev.misavik.server.mining;

/**
 * What one operation did, broken down by why it did not break.
 *
 * <p>Every skip is counted in exactly one bucket.</p>
 */
public final class MiningStats {
    private int broken;
    private int cancelledByEvent;
    private int skippedAir;
    private int skippedChangedBlock;
    private int skippedNonEmptyContainer;
    private int skippedUnsafeBlockEntity;
    private int skippedUnbreakable;
    private int skippedUnreachable;

    /** Records an index the world judged worth skipping. */
    void record(MiningVerdict verdict) {
        // Only SKIP_ verdicts are accepted; a BREAK or STOP verdict throws, so callers must check
        // skips first.
        switch (verdict) {
            case SKIP_AIR -> skippedAir++;
            case SKIP_CHANGED -> skippedChangedBlock++;
            case SKIP_NON_EMPTY_CONTAINER -> skippedNonEmptyContainer++;
            case SKIP_UNSAFE_BLOCK_ENTITY -> skippedUnsafeBlockEntity++;
            case SKIP_UNBREAKABLE -> skippedUnbreakable++;
            default -> throw new IllegalArgumentException("not a skip: " + verdict);
        }
    }

    /** Records an index without a usable break cost. */
    void recordUnbreakable() {
        // Shares its bucket with the SKIP_UNBREAKABLE verdict, so a bad cost and an unbreakable
        // verdict add up in one count.
        skippedUnbreakable++;
    }

    /** Records an index the traversal could not reach. */
    void recordUnreachable() {
        skippedUnreachable++;
    }

    void record(MiningBreakOutcome outcome) {
        switch (outcome) {
            // The block still broke when the tool broke or storage overflowed, even though those
            // outcomes end the operation, so they count as broken.
            case BROKEN, TOOL_BROKE, OVERFLOWED -> broken++;
            case CANCELLED -> cancelledByEvent++;
            // Any other outcome is left uncounted.
            default -> {
            }
        }
    }

    public int broken() {
        return broken;
    }

    public int cancelledByEvent() {
        return cancelledByEvent;
    }

    public int skippedAir() {
        return skippedAir;
    }

    public int skippedChangedBlock() {
        return skippedChangedBlock;
    }

    public int skippedNonEmptyContainer() {
        return skippedNonEmptyContainer;
    }

    public int skippedUnsafeBlockEntity() {
        return skippedUnsafeBlockEntity;
    }

    public int skippedUnbreakable() {
        return skippedUnbreakable;
    }

    public int skippedUnreachable() {
        return skippedUnreachable;
    }

    public int skipped() {
        return skippedAir
                + skippedChangedBlock
                + skippedNonEmptyContainer
                + skippedUnsafeBlockEntity
                + skippedUnbreakable
                + skippedUnreachable;
    }

    @Override
    public String toString() {
        return "MiningStats{"
                + "broken=" + broken
                + ", cancelled=" + cancelledByEvent
                + ", air=" + skippedAir
                + ", changed=" + skippedChangedBlock
                + ", nonEmptyContainer=" + skippedNonEmptyContainer
                + ", unsafeBlockEntity=" + skippedUnsafeBlockEntity
                + ", unbreakable=" + skippedUnbreakable
                + ", unreachable=" + skippedUnreachable
                + "}";
    }
}
