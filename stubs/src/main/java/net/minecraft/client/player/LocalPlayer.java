package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's local (client) player. Its game mode is the client game mode's. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private boolean handsBusy;
    /** How often {@link #refreshChatAbilities()} ran its body. */
    public int chatAbilityRefreshes;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, String name) {
        super(level, name);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    @Override
    public GameType gameMode() {
        return minecraft.gameMode == null ? GameType.SURVIVAL : minecraft.gameMode.getPlayerMode();
    }

    /** True while the hands are taken (riding something that steers with them). */
    public boolean isHandsBusy() {
        return handsBusy;
    }

    public void setHandsBusy(boolean handsBusy) {
        this.handsBusy = handsBusy;
    }

    /** Re-reads what the player may do in chat; the stand-in only counts the calls that run. */
    public void refreshChatAbilities() {
        chatAbilityRefreshes++;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            minecraft.gui.hud.setOverlayMessage(message, false);
        } else {
            minecraft.gui.hud.addChatMessage(message);
        }
    }

    /** Closes the open container on both sides and the screen. */
    public void closeContainer() {
        connection.closeContainer(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.gui.setScreen(null);
    }
}
