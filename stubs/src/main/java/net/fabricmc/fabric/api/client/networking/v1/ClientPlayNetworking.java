package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric's client play networking: global receivers by channel, and sending over the
 * current connection (the stand-in {@code ClientPacketListener}).
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Channels with a global receiver: what a modded client registers on join. */
    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        return listener != null && listener.canSend(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        getSender().sendPacket(payload);
    }

    public static PacketSender getSender() {
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        if (listener == null) throw new IllegalStateException("Cannot send packets when not in game!");
        return listener.sender();
    }

    /** Calls the global receiver for the payload's channel, if any (used by the stand-in client). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload, Context context) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }
}
