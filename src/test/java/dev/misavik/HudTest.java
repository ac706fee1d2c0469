/*
 * Drives edit mode and a two-block shape, then checks the HUD's recorded draws. In edit mode the
 * label and key hint are drawn, and after leaving edit mode with a single block nothing is drawn.
 * After N locks rotation and the server sends a MineProgress of 0.5, the label, the lock warning
 * and three fills are drawn. Hiding the HUD empties the draw list.
 */
package dev.misavik;

import static com.mojang.blaze3d.platform.InputConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.net.MisaVikPayloads;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** C8: the HUD's shape label, edit hint, lock warning and progress bar, as drawn each frame. */
class HudTest {

    @Test
    void labelHintLockWarningAndProgressBar() {
        try (EditInput in = new EditInput(Items.IRON_PICKAXE)) {
            in.lookDown(0, 0);
            in.press(KEY_G, false);
            assertEquals(List.of("1×1×1", "G: done editing · R: reset · J: rotate"), in.texts());
            in.press(KEY_G, false);
            assertEquals(List.of(), in.texts());

            in.wideShape();
            in.press(KEY_N, false);
            // Progress 0.5 sent from the server should fill half the bar.
            ServerPlayNetworking.send(in.server, new MisaVikPayloads.MineProgress(0.5F));
            in.host.tick(1);
            List<Draw> draws = in.mc.render().draws();
            assertEquals(List.of("2×1×1", "Rotation locked (N to unlock)"),
                    draws.stream().filter(d -> d.kind().equals("text")).map(Draw::text).toList());
            // Border, track, and a fill over half of the 122-pixel bar.
            List<Draw> fills = draws.stream().filter(d -> d.kind().equals("fill")).toList();
            assertEquals(3, fills.size());
            // The third fill's width, x2 minus x, is 61, which is half of 122.
            assertEquals(61, fills.get(2).x2() - fills.get(2).x());

            in.mc.gui.hud.setHidden(true);
            assertTrue(in.mc.render().draws().isEmpty());
        }
    }
}
