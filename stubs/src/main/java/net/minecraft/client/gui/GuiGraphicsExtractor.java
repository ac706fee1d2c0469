package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's GUI draw collector: every text, fill and item drawn in one frame is
 * recorded in order, in GUI coordinates (after the pose's translation), so a test or a run can read
 * what the HUD or a screen showed.
 */
public class GuiGraphicsExtractor {
    /** One draw call. {@code kind} is "text", "fill" or "item"; {@code text} is the plain text or item. */
    public record Draw(String kind, String text, int x, int y, int x2, int y2, int color) {
    }

    private final int width;
    private final int height;
    private final List<Draw> draws = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public List<Draw> draws() {
        return draws;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void record(String kind, String text, int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        draws.add(new Draw(kind, text, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        record("text", text, x, y, x + font.width(text), y + font.lineHeight, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, FormattedCharSequence.plainText(text), x, y, color);
    }

    /** Text centred on {@code x}. */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", "", x1, y1, x2, y2, color);
    }

    /** An item icon with its count. */
    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", stack.getCount() + " " + stack.getItem(), x, y, x + 16, y + 16, 0);
    }
}
