package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

/** Stand-in for Minecraft's mouse handler: whether the mouse is grabbed by the game, and the wheel. */
public class MouseHandler {
    private boolean mouseGrabbed = true;

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** A turn of the wheel: in game (no screen), one step up selects the hotbar slot to the left. */
    public void onScroll(long window, double xOffset, double yOffset) {
        Minecraft minecraft = Minecraft.getInstance();
        int step = (int) Math.signum(yOffset == 0 ? -xOffset : yOffset);
        if (step == 0 || minecraft.gui.screen() != null || minecraft.player == null || minecraft.player.isSpectator()) return;
        Inventory inventory = minecraft.player.getInventory();
        inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - step, 9));
    }
}
