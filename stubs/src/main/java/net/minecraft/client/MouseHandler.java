package net.minecraft.client;

/** Stand-in for Minecraft's mouse handler: whether the mouse is grabbed by the game. */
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
}
