package dev.misavik.client;

import dev.misavik.MisaVik;
import dev.misavik.net.Capability;
import dev.misavik.net.Handshake;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.net.MisaVikProtocol;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks MisaVik protocol negotiation on the client.
 *
 * <p>Being able to send the hello is not enough: the client must receive the server's
 * welcome and find an overlapping protocol version before {@link #negotiated()} returns true.
 */
public final class ClientHandshake {

    enum State {
        /** Nobody is in a server. */
        OFFLINE,
        /** The connected server does not accept MisaVik's serverbound hello. */
        NO_SERVER_SUPPORT,
        /** The hello was sent, but the welcome has not arrived. */
        AWAITING_WELCOME,
        /** The server agreed on a protocol version. */
        NEGOTIATED,
        /** The welcome arrived and was not accepted. */
        INCOMPATIBLE
    }

    private static State state = State.OFFLINE;

    /** Present only between JOIN and DISCONNECT. */
    @Nullable private static ClientPacketListener connection;
    private static Handshake.@Nullable Agreement agreement;
    private static MisaVikPayloads.@Nullable Welcome refusal;

    private ClientHandshake() {
    }

    public static void join(ClientPacketListener handler, PacketSender sender) {
        // Everything from a previous connection, limits included, is cleared before the new one is
        // tracked.
        reset();
        connection = handler;
        // This is true only if the server registered the Hello channel. Otherwise no hello is sent
        // at all.
        if (ClientPlayNetworking.canSend(MisaVikPayloads.Hello.TYPE)) {
            state = State.AWAITING_WELCOME;
            sender.sendPacket(Handshake.hello(modVersion()));
        } else {
            state = State.NO_SERVER_SUPPORT;
        }
    }

    public static void welcome(MisaVikPayloads.Welcome welcome) {
        // A welcome that arrives when none is awaited, whether a duplicate or unsolicited, is
        // ignored and cannot overwrite an agreement.
        if (state != State.AWAITING_WELCOME) return;

        agreement = Handshake.accept(welcome);
        // A null agreement means the versions did not overlap, and the welcome is kept for the
        // refusal message.
        if (agreement != null) {
            state = State.NEGOTIATED;
            MisaVik.LOGGER.info("[MisaVik] server agreed on MisaVik protocol {} with {}",
                    agreement.version(), agreement.capabilities());
        } else {
            state = State.INCOMPATIBLE;
            refusal = welcome;
            MisaVik.LOGGER.warn(
                    "[MisaVik] server refused the MisaVik handshake (server protocol {}-{}, client {}-{}); MisaVik is off on this server",
                    welcome.serverMinVersion(), welcome.serverMaxVersion(),
                    MisaVikProtocol.MIN_VERSION, MisaVikProtocol.MAX_VERSION);
        }
    }

    public static void leave(ClientPacketListener handler) {
        // The handler is the one disconnecting: only its own departure resets anything.
        if (handler == connection) reset();
    }

    private static void reset() {
        state = State.OFFLINE;
        connection = null;
        agreement = null;
        refusal = null;
        // Limits belong to the server that is going away.
        ClientSelection.resetLimits();
    }

    /** True once the server's welcome has been accepted. */
    public static boolean negotiated() {
        // This follows the agreement rather than the state, so it is false from the moment reset
        // clears it.
        return agreement != null;
    }

    public static boolean allows(Capability capability) {
        return agreement != null && agreement.allows(capability);
    }

    /** Why no action is available from the current server. */
    public static MutableComponent unavailable() {
        return switch (state) {
            case AWAITING_WELCOME -> Component.translatable("misavik.message.server_pending");
            // If no refusal was recorded, the generic unsupported message is shown instead of one
            // with version ranges.
            case INCOMPATIBLE -> refusal == null
                    ? Component.translatable("misavik.message.server_unsupported")
                    : Component.translatable("misavik.message.server_incompatible",
                            refusal.serverMinVersion(), refusal.serverMaxVersion(),
                            MisaVikProtocol.MIN_VERSION, MisaVikProtocol.MAX_VERSION);
            default -> Component.translatable("misavik.message.server_unsupported");
        };
    }

    private static String modVersion() {
        // An empty version string is sent if the mod container cannot be found.
        return FabricLoader.getInstance().getModContainer(MisaVik.MOD_ID)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }
}
