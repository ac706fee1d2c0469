package dev.misavik.client.screen;

import dev.misavik.menu.ToolBackpackMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The tool backpack's container screen: one page of the storage grid, the repair slot and the
 * player inventory, with an info line of used slots and the page. Scrolling turns the pages.
 */
public class ToolBackpackScreen extends AbstractContainerScreen<ToolBackpackMenu> {
    private static final int PANEL_COLOUR = 0xFFC6C6C6;
    private static final int LABEL_COLOUR = 0xFF404040;

    public ToolBackpackScreen(ToolBackpackMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = ToolBackpackMenu.IMAGE_WIDTH;
        this.imageHeight = ToolBackpackMenu.IMAGE_HEIGHT;
        // The inventory label sits just above the inventory rows, as on the vanilla screens.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void extractBackground(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        // There is no background art, so a blank panel stands in for it.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL_COLOUR);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // Pages are shown 1-based.
        graphics.text(font, Component.translatable("misavik.screen.backpack_info",
                        menu.usedSlots(), ToolBackpackMenu.PAGES * ToolBackpackMenu.PAGE_SLOTS,
                        menu.page() + 1, ToolBackpackMenu.PAGES),
                ToolBackpackMenu.GRID_X, ToolBackpackMenu.INFO_Y, LABEL_COLOUR);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up shows the previous page, down the next.
        if (scrollY != 0 && menu.turnPage(scrollY > 0 ? -1 : 1)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
