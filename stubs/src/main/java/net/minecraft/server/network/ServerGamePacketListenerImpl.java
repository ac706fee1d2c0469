package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's server side of a player's play connection. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final LoopbackConnection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, LoopbackConnection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.serverListener = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Closes the connection from the server side. */
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * The connection closed: fires DISCONNECT on the calling thread, and removes the player from the player
     * list on the server thread (queued when called from another thread).
     */
    public void onDisconnect() {
        if (player.hasDisconnected()) return;
        player.disconnect();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        ServerPlayer leaving = player;
        if (server.isSameThread()) server.getPlayerList().remove(leaving);
        else server.execute(() -> server.getPlayerList().remove(leaving));
    }
}
