package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for Fabric API's server play networking: global receivers, and sends over the loopback connection. */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for SERVERBOUND PLAY");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** The channels the client of this connection can receive. */
    public static Set<Identifier> getSendable(ServerGamePacketListenerImpl handler) {
        return Set.copyOf(handler.connection.clientChannels);
    }

    public static Set<Identifier> getSendable(ServerPlayer player) {
        return getSendable(player.connection);
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return canSend(player.connection, type.id());
    }

    public static boolean canSend(ServerPlayer player, Identifier channel) {
        return canSend(player.connection, channel);
    }

    public static boolean canSend(ServerGamePacketListenerImpl handler, CustomPacketPayload.Type<?> type) {
        return canSend(handler, type.id());
    }

    public static boolean canSend(ServerGamePacketListenerImpl handler, Identifier channel) {
        return handler != null && handler.connection.clientChannels.contains(channel);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection == null) throw new IllegalStateException("Player has no connection");
        player.connection.connection.sendToClient(payload);
    }

    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }

    /** Host side: hands a decoded payload to its global receiver, if the server has one. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerGamePacketListenerImpl handler, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> receiver = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (receiver == null) return;
        ServerPlayer player = handler.player;
        // The receiver runs at once on the calling thread, unlike Fabric, which runs play payload
        // handlers on the server thread.
        receiver.receive(payload, new Context() {
            @Override
            public ServerPlayer player() {
                return player;
            }

            @Override
            public PacketSender responseSender() {
                return getSender(player);
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();

        PacketSender responseSender();

        default MinecraftServer server() {
            return player().getServer();
        }
    }
}
