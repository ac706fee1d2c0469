package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's in-game HUD: records overlay and chat messages and draws the HUD elements. */
public class Hud {
    private final List<Component> overlayMessages = new ArrayList<>();
    private final List<Component> chatMessages = new ArrayList<>();
    private boolean hidden;

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessages.add(message);
    }

    /** Every overlay message shown so far, oldest first. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }

    public void addChatMessage(Component message) {
        chatMessages.add(message);
    }

    /** Every chat line shown so far, oldest first. */
    public List<Component> chatMessages() {
        return chatMessages;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Draws every registered HUD element into {@code graphics}. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.elements().values()) {
            element.extractRenderState(graphics, deltaTracker);
        }
    }
}
