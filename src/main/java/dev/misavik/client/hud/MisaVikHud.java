/*
 * Draws the selection overlay each frame around the crosshair: a shape size label, the edit hint,
 * the rotation-lock warning, an optional debug line, and a mining progress bar near the bottom of
 * the screen. Wrapped text goes through HudLines, and the baseline each wrapped block returns
 * moves y down so the next line stacks beneath it.
 */
package dev.misavik.client.hud;

import dev.misavik.MisaVik;
import dev.misavik.client.ClientSelection;
import dev.misavik.client.MisaVikCommands;
import dev.misavik.client.MisaVikKeys;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * In-world selection HUD: the shape label, edit hints, the lock warning, the debug line,
 * and the mining progress bar.
 */
public final class MisaVikHud implements HudElement {
    private static final int BAR_WIDTH = 122;
    private static final int BAR_HEIGHT = 5;

    private MisaVikHud() {
    }

    public static void register() {
        HudElementRegistry.addLast(MisaVik.id("selection"), new MisaVikHud());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn without a player, for spectators, with the HUD hidden, or while any
        // screen is open.
        if (client.player == null || client.player.isSpectator()
                || client.gui.hud.isHidden() || client.gui.screen() != null) {
            return;
        }

        Font font = client.font;
        int centreX = graphics.guiWidth() / 2;
        int centreY = graphics.guiHeight() / 2;
        // Secondary lines stack downward from here.
        int y = centreY + 38;

        if (ClientSelection.editing()) {
            graphics.centeredText(font, sizeLabel(), centreX, centreY + 14, 0xFFFFC64A);
            // Math.max keeps y at its floor of centreY + 38. A one-line hint starting at centreY +
            // 26 ends exactly there (26 + 12), while a two-line hint pushes y to centreY + 50.
            y = Math.max(y, wrapped(graphics, font, Component.translatable("misavik.hud.edit_hint",
                    MisaVikKeys.EDIT_MODE.getTranslatedKeyMessage(),
                    MisaVikKeys.RESET.getTranslatedKeyMessage(),
                    MisaVikKeys.ROTATE.getTranslatedKeyMessage()), centreY + 26, 0xFFB0B0B0));
        } else if (!ClientSelection.shape().isSingle() && ClientSelection.mode() != ClientSelection.Mode.NONE) {
            // Outside editing the label appears only for a non-single shape with an active mode,
            // and in a different tint than the edit-mode label.
            graphics.centeredText(font, sizeLabel(), centreX, centreY + 14, 0xFF9AD8FF);
        }
        if (ClientSelection.rotationLocked()) {
            // Here y is replaced rather than maxed, because it already sits at or below its floor.
            y = wrapped(graphics, font, Component.translatable("misavik.hud.rotation_locked",
                    MisaVikKeys.LOCK.getTranslatedKeyMessage()), y, 0xFFFFC64A);
        }
        // The debug line does not advance y, so it must stay the last stacked text.
        if (MisaVikCommands.debug()) {
            graphics.centeredText(font, Component.literal(ClientSelection.debugLine()),
                    centreX, y, 0xFF8AE0FF);
        }

        float progress = ClientSelection.mineProgress();
        if (progress > 0F) {
            // The bar is centred, so its left edge sits half of BAR_WIDTH (61 px) left of the
            // centre.
            int x = centreX - BAR_WIDTH / 2;
            int barY = graphics.guiHeight() - 60;
            // This frame is one pixel wider on every side than the track drawn next, giving a dark
            // border.
            graphics.fill(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, 0xC0000000);
            graphics.fill(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, 0xFF3A3A3A);
            // The filled width is BAR_WIDTH times progress capped at 1: progress 0.5 fills 61 px,
            // and anything above 1 fills all 122.
            graphics.fill(x, barY, x + (int) (BAR_WIDTH * Math.min(1F, progress)), barY + BAR_HEIGHT, 0xFF66D06A);
        }
    }

    /** Draws {@code text} wrapped at the gutter, returning the first free baseline below it. */
    private static int wrapped(GuiGraphicsExtractor graphics, Font font, Component text, int top, int colour) {
        List<HudLines.Line<FormattedCharSequence>> lines =
                HudLines.layout(text, font::split, font::width, graphics.guiWidth(), top);
        for (HudLines.Line<FormattedCharSequence> line : lines) {
            graphics.text(font, line.text(), line.x(), line.y(), colour);
        }
        // The returned baseline is top plus 12 per laid line.
        return HudLines.below(lines, top);
    }

    /** The displayed shape, followed by the carved cell count when any cells are carved. */
    private static Component sizeLabel() {
        String label = ClientSelection.displayShape().toString();
        int carved = ClientSelection.carvedCount();
        // A carved count of zero shows the bare label. Otherwise the count follows after two
        // spaces and a middle dot.
        return Component.literal(carved > 0 ? label + "  \u00b7 " + carved : label);
    }
}
