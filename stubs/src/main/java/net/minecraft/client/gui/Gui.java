package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's GUI: the HUD and the open screen. */
public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    @Nullable private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Closes the open screen (calling its {@code removed()}), then opens {@code screen} (or none). */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) old.removed();
        if (screen != null) {
            minecraft.mouseHandler.releaseMouse();
            screen.init(minecraft, WIDTH, HEIGHT);
        } else {
            minecraft.mouseHandler.grabMouse();
        }
    }
}
