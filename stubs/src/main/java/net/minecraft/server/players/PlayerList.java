package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for Minecraft's player list: joins, leaves, respawns and operators. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Creates the player at the overworld origin with its listener, then fires JOIN. */
    public ServerPlayer placeNewPlayer(LoopbackConnection connection, String name) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, name);
        // Every player gets the offline-mode id derived from the name, whatever mode the server
        // runs in, whereas Minecraft keeps an authenticated player's own id.
        player.setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        player.setPos(0.5, 0.0, 0.5);
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(server, connection, player);
        player.connection = handler;
        players.add(player);
        level.addFreshEntity(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ServerPlayNetworking.getSender(player), server);
        return player;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().players().remove(player);
        player.discard();
    }

    /** Replaces the player with a new one on the same connection, at the overworld origin; fires AFTER_RESPAWN. */
    public ServerPlayer respawn(ServerPlayer old, boolean alive) {
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), old.getScoreboardName());
        fresh.setUUID(old.getUUID());
        // The new player always starts at the overworld origin, not at the old player's respawn
        // point as in Minecraft.
        fresh.setPos(0.5, 0.0, 0.5);
        fresh.setGameMode(old.gameMode());
        fresh.connection = old.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        old.level().players().remove(old);
        old.discard();
        players.set(players.indexOf(old), fresh);
        server.overworld().addFreshEntity(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, alive);
        return fresh;
    }

    public void op(NameAndId profile) {
        // Always level 4 here, where Minecraft grants the server's configured operator permission
        // level.
        ops.put(profile.id(), 4);
    }

    public boolean isOp(NameAndId profile) {
        return ops.containsKey(profile.id());
    }

    public int getPermissionLevel(NameAndId profile) {
        return ops.getOrDefault(profile.id(), 0);
    }

    /** Disconnects everyone (server stop). */
    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player.connection != null) player.connection.disconnect();
            else remove(player);
        }
    }
}
