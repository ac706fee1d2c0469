/*
 * Checks that the mod's category holds eight bindings in order, then presses them across edit and
 * play modes. It compares the whole list of overlay message keys at the end, so the order of
 * presses fixes the expected list. Some presses add no message: the rotations, the reset of a
 * carved shape, and Left outside edit mode.
 */
package dev.misavik;

import static com.mojang.blaze3d.platform.InputConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.client.ClientSelection;
import dev.misavik.client.MisaVikKeys;
import dev.misavik.selection.BlockBox;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** C1: the eight bindings, pressed as keys, and their overlay messages. */
class KeyBindingsTest {

    @Test
    void bindingsActWithTheirMessages() {
        try (EditInput in = new EditInput(Items.IRON_PICKAXE)) {
            // Key codes of the category's bindings in registration order.
            assertEquals(List.of(KEY_G, KEY_R, KEY_K, KEY_V, KEY_N, KEY_J, KEY_LEFT, KEY_RIGHT), in.mc.options.keyMappings
                    .stream().filter(k -> k.getCategory().equals(MisaVikKeys.CATEGORY)).map(k -> k.getKey().value()).toList());

            in.lookDown(0, 0);
            in.press(KEY_G, false);
            in.press(KEY_LEFT, false);
            in.press(KEY_RIGHT, false);
            // Control with R on a shape that has nothing carved gives nothing_carved.
            in.press(KEY_R, true);
            in.press(KEY_G, false);
            in.wideShape();
            in.press(KEY_LEFT, false); // silent outside edit mode
            in.press(KEY_N, false);
            in.press(KEY_N, false);
            in.press(KEY_J, false);
            // J turns the 2×1×1 shape from along x to along z, covering z 0 to 1.
            assertEquals(new BlockBox(0, 63, 0, 0, 63, 1), ClientSelection.previewBox());
            in.press(KEY_J, true);
            // Control with J stands the shape upright, two blocks tall.
            assertEquals(2, ClientSelection.previewBox().sizeY());
            in.press(KEY_V, false);
            assertTrue(ClientSelection.shape().isSingle());
            in.press(KEY_V, false);
            assertEquals("2×1×1", ClientSelection.shape().toString());
            // R returns to a single block without a message, so the N and J that follow give the
            // single-mode notes.
            in.press(KEY_R, false);
            in.press(KEY_N, false);
            in.press(KEY_J, false);
            assertTrue(ClientSelection.shape().isSingle());

            // A spectator's presses in one tick give one note, and fire neither then nor after.
            in.server.setGameMode(GameType.SPECTATOR);
            in.host.tick(1);
            // A raw click with no tick, followed by press, which ticks, puts both presses in the
            // same tick.
            KeyMapping.click(Type.KEYSYM.getOrCreate(KEY_G));
            in.press(KEY_V, false);
            in.server.setGameMode(GameType.SURVIVAL);
            in.host.tick(1);
            assertFalse(ClientSelection.editing());
            // Each key loses eight more characters here, on top of the eight that EditInput.keys
            // already strips.
            assertEquals(List.of("nothing_to_undo", "nothing_to_redo", "nothing_carved", "rotation_locked", "rotation_free",
                    "single_mode", "shape_restored", "single_no_lock", "single_no_rotation", "spectator"),
                    EditInput.keys(in.mc.gui.hud.overlayMessages()).stream().map(k -> k.substring(8)).toList());
        }
    }
}
