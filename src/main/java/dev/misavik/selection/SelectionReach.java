package dev.misavik.selection;

import java.util.Locale;

/**
 * How far a selection can be interacted with.
 *
 * <p>Placing gets vanilla's reach plus a bonus that grows with the shape's
 * diagonal; breaking gets vanilla's reach unchanged.
 */
public final class SelectionReach {

    /**
     * Extra distance the server allows beyond the computed reach.
     */
    public static final double SERVER_TOLERANCE = 1.0;

    /**
     * This is the diagonal of a single 1 x 1 x 1 block, so a one-block shape gets no bonus.
     */
    private static final double UNIT_DIAGONAL = Math.sqrt(3.0);

    private SelectionReach() {}

    /**
     * The reach a shape of this size adds on top of vanilla's: its diagonal minus
     * the diagonal of a single block, so a 1 x 1 x 1 placement adds nothing.
     */
    public static double placementBonus(long sizeX, long sizeY, long sizeZ) {
        // The sizes are multiplied as doubles so long sizes cannot overflow. For example, 3 x 3 x
        // 3 gives sqrt(27) ≈ 5.196, minus 1.732 ≈ 3.464 of bonus.
        double diagonal = Math.sqrt((double) sizeX * sizeX + (double) sizeY * sizeY + (double) sizeZ * sizeZ);
        return diagonal - UNIT_DIAGONAL;
    }

    /**
     * The reach a placement of this size gets: vanilla's plus {@link #placementBonus}.
     */
    public static double placement(double vanillaReach, long sizeX, long sizeY, long sizeZ) {
        return vanillaReach + placementBonus(sizeX, sizeY, sizeZ);
    }

    /** The reach {@code box} gets. Same formula, from {@link #placement(double, long, long, long)}. */
    public static double placement(double vanillaReach, BlockBox box) {
        return placement(vanillaReach, box.sizeX(), box.sizeY(), box.sizeZ());
    }

    /** Breaking is unchanged. */
    public static double mining(double vanillaReach) {
        return vanillaReach;
    }

    /** One decimal. */
    public static String format(double reach) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
        return String.format(Locale.ROOT, "%.1f", reach);
    }
}
