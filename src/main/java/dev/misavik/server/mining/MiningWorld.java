package dev.misavik.server.mining;

/**
 * Everything a {@link MiningOperation} needs from the world it is mining for
 * the current tick.
 */
public interface MiningWorld {
    /** Examines an index at the moment it comes up. */
    MiningVerdict inspect(int index);

    /**
     * Work needed to break the index, in the same units the operation accrues.
     *
     * <p>A negative or non-finite cost means the block cannot be broken at all:
     * the operation skips it.</p>
     */
    double cost(int index);

    /**
     * Called only after the cost is paid and the budget allows. REFUSED_PROTECTED, TOOL_BROKE and
     * OVERFLOWED end the operation.
     */
    MiningBreakOutcome breakBlock(int index);

    /** Whether the packed position is open right now. */
    boolean isOpen(long packed);

    /** Whether breaking the index would open it. */
    boolean wouldOpen(int index);
}
