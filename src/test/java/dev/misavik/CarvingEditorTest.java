package dev.misavik;

import static com.mojang.blaze3d.platform.InputConstants.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.client.ClientSelection;
import dev.misavik.config.MisaVikConfig;
import dev.misavik.selection.BlockBox;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** C6: the carving editor, from G at a block to a committed carved shape. */
class CarvingEditorTest {

    @Test
    void extendScrollCarveUndoRedoAndCommit() {
        MisaVikConfig config = new MisaVikConfig();
        config.maxAxisLength = 3;
        MisaVikConfig.replace(config);
        try (EditInput in = new EditInput(Items.IRON_PICKAXE)) {
            // Outside edit mode the wheel still scrolls the hotbar.
            in.scroll(-1, false);
            assertEquals(1, in.mc.player.getInventory().getSelectedSlot());
            in.scroll(1, false);
            in.lookDown(0, 0);
            in.press(KEY_G, false);
            assertTrue(ClientSelection.editing());

            // Held use extends up the column on ticks 0 and 4; a third extend would pass maxAxis 3.
            in.hold(EditInput.USE, 5);
            assertEquals(new BlockBox(0, 63, 0, 0, 65, 0), ClientSelection.editBox());
            in.hold(EditInput.USE, 1);
            assertEquals(65, ClientSelection.editBox().maxY());

            // Scroll moves the east face's patch out; Ctrl+scroll grows the wall behind the south face.
            in.look(3.5, 65.5, 0.5, 0, 65.5, 0.5);
            for (int i = 0; i < 3; i++) in.scroll(1, false);
            in.look(1.5, 65.5, 3.5, 1.5, 65.5, 0);
            for (int i = 0; i < 3; i++) in.scroll(1, true);
            assertEquals(new BlockBox(0, 63, -2, 2, 65, 0), ClientSelection.editBox());
            assertEquals(0, in.mc.player.getInventory().getSelectedSlot());

            in.hold(EditInput.ATTACK, 1);
            assertFalse(ClientSelection.editMask().covers(ClientSelection.editBox(), new BlockPos(1, 65, 0)));
            assertEquals(26, ClientSelection.editMask().count());
            in.press(KEY_LEFT, false);
            assertEquals(27, ClientSelection.editMask().count());
            in.press(KEY_RIGHT, false);
            assertEquals(26, ClientSelection.editMask().count());

            in.press(KEY_G, false);
            assertFalse(ClientSelection.editing());
            in.lookDown(0, 0);
            assertEquals("3×3×3  · 26", in.texts().get(0));
        } finally {
            MisaVikConfig.replace(new MisaVikConfig());
        }
    }
}
