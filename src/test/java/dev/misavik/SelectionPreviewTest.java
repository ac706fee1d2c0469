/*
 * Drives the client preview through EditInput and ticks. After each change to the world, the held
 * stack or the game mode, it reads ClientSelection's mode, box and status.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.client.ClientSelection;
import dev.misavik.client.ClientSelection.Mode;
import dev.misavik.client.SelectionStatus;
import dev.misavik.selection.BlockBox;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** C3: each tick the target, the held item and the shape give mode, preview box, mask and status. */
class SelectionPreviewTest {

    @Test
    void targetHeldItemAndShapeGiveThePreview() {
        try (EditInput in = new EditInput(Items.IRON_PICKAXE)) {
            in.wideShape();
            assertEquals(Mode.BREAK, ClientSelection.mode());
            assertEquals(new BlockBox(0, 63, 0, 1, 63, 0), ClientSelection.previewBox());
            assertEquals(2, ClientSelection.previewMask().count());
            assertEquals(SelectionStatus.READY, ClientSelection.previewStatus());
            in.host.server.overworld().setBlock(new BlockPos(1, 63, 0), Blocks.BEDROCK.defaultBlockState(), 3);
            in.host.tick(1);
            // The bedrock makes one of the two cells unbreakable, and the preview picks this up
            // after a tick.
            assertEquals(SelectionStatus.PARTIAL, ClientSelection.previewStatus());

            in.lookDown(1, 0);
            in.give(Items.STONE, 1);
            assertEquals(Mode.PLACE, ClientSelection.mode());
            assertEquals(new BlockBox(1, 64, 0, 2, 64, 0), ClientSelection.previewBox());
            // Placing moves the box up one, onto y = 64. One stone for two cells gives BLOCKED;
            // two stones give READY.
            assertEquals(SelectionStatus.BLOCKED, ClientSelection.previewStatus());
            in.give(Items.STONE, 2);
            assertEquals(SelectionStatus.READY, ClientSelection.previewStatus());
            in.server.setGameMode(GameType.ADVENTURE);
            in.host.tick(2);
            // Adventure mode blocks the edit whatever the stock.
            assertEquals(SelectionStatus.BLOCKED, ClientSelection.previewStatus());
            in.server.setGameMode(GameType.SURVIVAL);

            in.give(Items.AIR, 1);
            assertEquals(Mode.NONE, ClientSelection.mode());
            assertNull(ClientSelection.previewBox());
        }
    }
}
