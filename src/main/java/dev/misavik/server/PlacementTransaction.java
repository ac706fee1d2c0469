package dev.misavik.server;

/**
 * One placement step: check, pay, place, and refund a clean failure where that is safe.
 *
 * <p>The steps run in a fixed order against a {@link Port}, so the decision can be read without a
 * world behind it.
 */
public final class PlacementTransaction {

    private PlacementTransaction() {}

    /** The world side of one placement step. */
    public interface Port {
        /** Whether protection and game rules let the player place here. */
        boolean mayPlace();

        /** Whether the cell can take the block. */
        boolean isFree();

        /** Takes the material for one block; false when none could be taken. */
        boolean take();

        /** Whether a placement that did not happen may give the material back. */
        boolean allowsCleanFailureRefund();

        /** Places the block; true when the placement consumed the action. */
        boolean place();

        /** Gives the taken material back. */
        void refund();
    }

    public enum Outcome {
        PLACED,
        /** The cell was not free; nothing was taken. */
        SKIPPED,
        /** The placement did not happen and the material was given back. */
        REFUNDED,
        /** The placement did not happen and the material stays spent. */
        ATTEMPTED,
        DENIED,
        NO_MATERIAL
    }

    public static Outcome run(Port port) {
        // Each check comes before anything is taken, so a denied or occupied cell costs nothing.
        if (!port.mayPlace()) return Outcome.DENIED;
        if (!port.isFree()) return Outcome.SKIPPED;
        if (!port.take()) return Outcome.NO_MATERIAL;
        // An exception from place passes through without a refund: once placement code has run,
        // the world may have changed, so the material is not handed back.
        if (port.place()) return Outcome.PLACED;
        if (!port.allowsCleanFailureRefund()) return Outcome.ATTEMPTED;
        port.refund();
        return Outcome.REFUNDED;
    }
}
