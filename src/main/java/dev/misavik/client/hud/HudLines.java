package dev.misavik.client.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

/** Wrap layout shared by the hand-drawn HUD text, see {@link MisaVikHud}. */
public final class HudLines {
    public static final int MARGIN = 8;
    public static final int MAX_WIDTH = 300;
    public static final int LINE_HEIGHT = 12;

    private HudLines() {
    }

    /** A wrapped line at its centered column. Generic over the text type (Minecraft's {@code FormattedCharSequence} in the game). */
    public record Line<L>(L text, int x, int y, int width) {
    }

    /** The width available before wrapping: the gui width minus both margins, capped at {@link #MAX_WIDTH}. */
    public static int wrapWidth(int guiWidth) {
        // The result is at least 1 even on a tiny gui. Width 10 gives 10 - 16 = -6, which becomes
        // 1; width 480 gives 464, capped to 300.
        return Math.max(1, Math.min(MAX_WIDTH, guiWidth - 2 * MARGIN));
    }

    /**
     * Wraps {@code text}, centers each line while keeping it inside the gui width, and
     * stacks the lines from {@code top}.
     */
    public static <T, L> List<Line<L>> layout(T text, BiFunction<T, Integer, List<L>> split,
            ToIntFunction<L> width, int guiWidth, int top) {
        List<L> lines = split.apply(text, wrapWidth(guiWidth));
        List<Line<L>> laid = new ArrayList<>(lines.size());
        int center = guiWidth / 2;
        for (int i = 0; i < lines.size(); i++) {
            L line = lines.get(i);
            int lineWidth = width.applyAsInt(line);
            // Centered, but pulled left until the right edge fits, and never left of 0. For gui
            // width 100 and line width 120, min(-10, -20) = -20, which clamps to 0.
            int x = Math.max(0, Math.min(center - lineWidth / 2, guiWidth - lineWidth));
            laid.add(new Line<>(line, x, top + i * LINE_HEIGHT, lineWidth));
        }
        return laid;
    }

    /** The baseline under the last laid line — where the next stacked block starts from. */
    public static int below(List<? extends Line<?>> lines, int top) {
        // An empty list returns top unchanged.
        return top + lines.size() * LINE_HEIGHT;
    }
}
