package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's container screen: a centred panel of {@code imageWidth} x
 * {@code imageHeight} showing the menu's active slots. Labels are drawn with the pose translated
 * to the panel's corner; clicks on a slot, and number or offhand keys over one, go to the game
 * mode as container input.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    private double mouseX = -1;
    private double mouseY = -1;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, partialTick, mouseX, mouseY);
        // Only the slot items are drawn, with no hover highlight, carried stack or tooltip as in
        // Minecraft's container screen.
        for (Slot slot : menu.slots) {
            if (slot.isActive()) graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected abstract void extractBackground(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY);

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only clicks on a slot count; Minecraft also handles clicks outside the panel, double
        // clicks and drags.
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null) return false;
        // Only the left shift key counts here, while Minecraft accepts either shift key.
        boolean shift = InputConstants.isKeyDown(InputConstants.KEY_LSHIFT);
        slotClicked(slot, slot.index, button, shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    /** Keys 1 to 9 swap the slot under the mouse with that hotbar slot, F with the offhand. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        Slot slot = slotAt(mouseX, mouseY);
        // The keys are fixed to 1 to 9 and F, whereas Minecraft reads the hotbar and swap-offhand
        // key mappings.
        int button = keyCode == InputConstants.KEY_F ? Inventory.SLOT_OFFHAND
                : keyCode >= InputConstants.KEY_1 && keyCode <= InputConstants.KEY_9 ? keyCode - InputConstants.KEY_1 : -1;
        if (slot == null || button < 0) return super.keyPressed(keyCode, scanCode, modifiers);
        slotClicked(slot, slot.index, button, ContainerInput.SWAP);
        return true;
    }

    private @Nullable Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            // The hit box is exactly 16 pixels square here; Minecraft's hover test reaches one
            // pixel past each side.
            if (slot.isActive() && x >= 0 && x < 16 && y >= 0 && y < 16) return slot;
        }
        return null;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
