package dev.misavik.client.render;

import dev.misavik.client.ClientSelection;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;

import org.jetbrains.annotations.Nullable;

/**
 * What the world renderer paints for a selection: nothing, the plain extents box, or the surface
 * of exactly the masked blocks.
 */
public record SelectionOverlay(Body body, @Nullable SelectionMask mask, boolean grid, boolean anchor) {

    public static final SelectionOverlay NOTHING = new SelectionOverlay(Body.NONE, null, false, false);

    /**
     * The mask being edited: its surface with the grid, unless the HUD is hidden.
     */
    public static SelectionOverlay editing(boolean hudHidden, SelectionMask editMask) {
        return hudHidden ? NOTHING : new SelectionOverlay(Body.SURFACE, editMask, true, true);
    }

    /**
     * The overlay for the current selection. A mask that does not match the box, or a full mask
     * while placing, is shown as the plain box; breaking shows the mask's surface with the grid.
     */
    public static SelectionOverlay preview(boolean hudHidden, ClientSelection.Mode mode, boolean single,
            @Nullable BlockBox box, SelectionMask mask) {
        // This is checked before the mask, so a null box never reaches matches. A hidden HUD, a
        // single block or no mode all paint nothing.
        if (hudHidden || box == null || single || mode == ClientSelection.Mode.NONE) return NOTHING;
        // A mask whose size differs from the box falls back to the hull, keeping the anchor but
        // never the grid.
        if (!mask.matches(box)) return new SelectionOverlay(Body.HULL, null, false, true);
        return switch (mode) {
            // A full mask covers the whole box, so the hull stands in for its surface.
            case PLACE -> mask.isFull()
                    ? new SelectionOverlay(Body.HULL, null, false, true)
                    : new SelectionOverlay(Body.SURFACE, mask, false, true);
            case BREAK -> new SelectionOverlay(Body.SURFACE, mask, true, true);
            // Unreachable after the check above; listed only so the switch expression is
            // exhaustive.
            case NONE -> NOTHING;
        };
    }

    /** The exact shape to paint, or {@code null} for a solid box. */
    @Override
    public @Nullable SelectionMask mask() {
        return mask;
    }

    public enum Body {
        NONE,
        /** The plain extents box. */
        HULL,
        /** Only the boundary surfaces of the masked blocks. */
        SURFACE
    }
}
