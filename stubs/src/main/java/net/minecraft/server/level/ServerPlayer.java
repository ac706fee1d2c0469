package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's server player. Chat and overlay messages are kept in lists (and passed to the
 * connection's client hook when one is set) so tests can read what the player was told.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;
    private boolean disconnected;
    public final List<Component> chatMessages = new ArrayList<>();
    public final List<Component> overlayMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        updateAbilities(GameType.SURVIVAL);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    void onGameModeChanged(GameType type) {
        updateAbilities(type);
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), getScoreboardName());
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(nameAndId());
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getScoreboardName(), getPermissionLevel());
    }

    /** Spawn protection is the server's; ops and integrated servers are exempt there. */
    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        return !server.isUnderSpawnProtection(level, pos, this);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? overlayMessages : chatMessages).add(message);
        if (connection != null) connection.connection.deliverMessage(message, overlay);
    }

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    /** Connects the menu's slot sync to the client and sends its full contents. */
    private void initMenu(AbstractContainerMenu menu) {
        if (connection != null) menu.setSynchronizer(connection.connection.containerSynchronizer());
        menu.broadcastFullState();
    }

    /** One tick: the open menu's changes go to the client, and a menu no longer valid closes. */
    public void tick() {
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Marks the player gone; called by the connection's listener when it disconnects. */
    public void disconnect() {
        disconnected = true;
    }

    /** Moves the player; a change of level fires AFTER_PLAYER_CHANGE_LEVEL. */
    public void teleportTo(ServerLevel destination, double x, double y, double z) {
        ServerLevel origin = level();
        setPos(x, y, z);
        if (origin != destination) {
            origin.removePlayer(this);
            setLevel(destination);
            destination.addFreshEntity(this);
            ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, destination);
        }
    }
}
