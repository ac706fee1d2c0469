package dev.misavik.server;

import dev.misavik.net.Capability;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

/**
 * Negotiation state per connection, weakly keyed on the packet listener.
 */
public final class ClientSessions {

    /**
     * An entry disappears once its listener is no longer reachable. WeakHashMap is not
     * synchronized, so all access must happen on one thread.
     */
    private static final Map<ServerGamePacketListenerImpl, ClientSession> SESSIONS = new WeakHashMap<>();

    private ClientSessions() {}

    /**
     * Starts a new session for a connection, replacing any existing one.
     *
     * @param offersHandshake whether the client offers the handshake
     * @param legacyChannels  whether MisaVik channels without the handshake are registered
     */
    public static ClientSession start(ServerGamePacketListenerImpl connection,
                                      boolean offersHandshake, boolean legacyChannels) {
        ClientSession session = new ClientSession(offersHandshake, legacyChannels);
        // Any previous session for the connection is replaced, along with its agreement.
        SESSIONS.put(connection, session);
        return session;
    }

    /**
     * Forgets the connection. Idempotent.
     */
    public static void end(ServerGamePacketListenerImpl connection) {
        SESSIONS.remove(connection);
    }

    /**
     * Drops every session.
     */
    public static void clear() {
        SESSIONS.clear();
    }

    /**
     * The session of a connected player, or null without a connection or session.
     */
    @Nullable
    public static ClientSession get(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = player.connection;
        return connection == null ? null : SESSIONS.get(connection);
    }

    /**
     * The player's session, started as vanilla on demand when none exists; null
     * only for a player without a connection.
     */
    @Nullable
    public static ClientSession getOrStart(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) return null;
        ClientSession session = SESSIONS.get(connection);
        // An on-demand session is VANILLA without legacy channels. It has no agreement, so it
        // allows nothing.
        return session != null ? session : start(connection, false, false);
    }

    /**
     * Whether the player's session allows the capability.
     */
    public static boolean allows(ServerPlayer player, Capability capability) {
        ClientSession session = get(player);
        // This uses get rather than getOrStart, so a capability check never creates a session.
        return session != null && session.allows(capability);
    }
}
