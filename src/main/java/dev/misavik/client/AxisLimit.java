package dev.misavik.client;

import dev.misavik.selection.BlockBox;

/** The client-side range limit, as a ceiling on the length of each axis of a box. */
public final class AxisLimit {

    private AxisLimit() {
    }

    /** True if the requested box has an axis longer than the ceiling. */
    public static boolean exceeds(BlockBox requested, int maxAxis) {
        // The box is compared by its single longest axis.
        return requested.largestAxis() > maxAxis;
    }

    /**
     * True if changing between two boxes never pushes a *grown* axis past the
     * ceiling. Shrinking an axis is always allowed, even when the box is still over
     * the ceiling.
     */
    public static boolean allowsResize(BlockBox from, BlockBox to, int maxAxis) {
        // All three axes must pass. One grown axis past the ceiling rejects the whole resize.
        return allows(from.sizeX(), to.sizeX(), maxAxis)
                && allows(from.sizeY(), to.sizeY(), maxAxis)
                && allows(from.sizeZ(), to.sizeZ(), maxAxis);
    }

    private static boolean allows(long from, long to, int maxAxis) {
        // With a ceiling of 8, going from 10 to 12 is refused, while going from 12 to 10 is
        // allowed even though 10 is still over the ceiling.
        return to <= from || to <= maxAxis;
    }
}
