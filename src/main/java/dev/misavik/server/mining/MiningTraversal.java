package dev.misavik.server.mining;

import java.util.function.IntPredicate;
import java.util.function.LongPredicate;

/**
 * The order a queued mining operation visits its indices in.
 */
public interface MiningTraversal {
    /**
     * The next index to examine, or -1 when nothing more is reachable.
     *
     * @param open       whether a packed position is open
     * @param wouldOpen  whether an index would open when it breaks
     */
    int next(LongPredicate open, IntPredicate wouldOpen);

    /** Whether a selected index can no longer be reached. */
    boolean unreachable(int index, IntPredicate wouldOpen);

    /** Marks a selected index processed. */
    void begin(int index);

    /** Updates reachability from an index that is now open. */
    void opened(int index, LongPredicate open);

    /**
     * Equals the number of begin calls so far.
     */
    int processed();

    /** The flat index order, for callers with no geometry. */
    static MiningTraversal sequential(int size) {
        return new MiningTraversal() {
            private int processed;

            @Override
            public int next(java.util.function.LongPredicate open, java.util.function.IntPredicate wouldOpen) {
                // Returns the same index until begin advances it, and ignores both predicates.
                return processed < size ? processed : -1;
            }

            @Override
            public boolean unreachable(int index, java.util.function.IntPredicate wouldOpen) {
                // In flat order no index ever becomes unreachable.
                return false;
            }

            @Override
            public void begin(int index) {
                // begin must follow next's order exactly, one index at a time.
                if (index != processed) {
                    throw new IllegalStateException("sequential traversal processed out of order: " + index);
                }

                processed++;
            }

            @Override
            public void opened(int index, java.util.function.LongPredicate open) {
            }

            @Override
            public int processed() {
                return processed;
            }
        };
    }
}
