package dev.misavik.server.mining;

/** How well the held tool suits a block. */
public enum ToolFit {
    /** Creative, an instantly broken block, the correct tool, or a tool faster than by hand. */
    PREFERRED,
    /** Not the correct tool and no faster than by hand, but drops are kept. */
    NEUTRAL,
    /** The block needs a correct tool for its drops and this one is not it. */
    WRONG_TOOL;

    /** Lookup from a stored rank back to the fit. */
    private static final ToolFit[] BY_RANK = values();

    /** The rank is the enum's ordinal. */
    public byte rank() {
        // The rank is the ordinal, so reordering the constants changes which fit a stored rank
        // means.
        return (byte) ordinal();
    }

    public static ToolFit ofRank(int rank) {
        // A rank outside 0..2 throws ArrayIndexOutOfBoundsException.
        return BY_RANK[rank];
    }
}
