package dev.misavik.server;

import dev.misavik.MisaVik;
import dev.misavik.MisaVikMenus;
import dev.misavik.net.Capability;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.server.perm.MisaVikPermissions;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The server side of the MisaVik protocol: the handshake, the receivers for every serverbound
 * payload, and the sends that only go where the agreement allows them.
 */
public final class MisaVikServerNetworking {

    private MisaVikServerNetworking() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(MisaVikPayloads.Hello.TYPE,
                (payload, context) -> hello(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(MisaVikPayloads.StartMine.TYPE, (payload, context) -> {
            if (admits(context.player(), Capability.MASS_BREAK, MisaVikRateLimits.Action.START_MINE)) {
                MiningSessions.start(context.player(), payload);
            }
        });
        // A release only ends the player's own operation, so it is never dropped by the rate limit.
        ServerPlayNetworking.registerGlobalReceiver(MisaVikPayloads.StopMine.TYPE, (payload, context) -> {
            if (ClientSessions.allows(context.player(), Capability.MASS_BREAK)) {
                MiningSessions.stop(context.player());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(MisaVikPayloads.PlaceShape.TYPE, (payload, context) -> {
            if (admits(context.player(), Capability.MASS_PLACE, MisaVikRateLimits.Action.PLACE_SHAPE)) {
                MassPlace.start(context.player(), payload.box(), payload.anchor(), payload.against(),
                        payload.clickOffset(), MisaVikMenus.handOf(payload.offHand()), payload.mask());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(MisaVikPayloads.OpenBackpack.TYPE, (payload, context) -> {
            if (admits(context.player(), Capability.TOOL_STORAGE, MisaVikRateLimits.Action.OPEN_BACKPACK)) {
                MisaVikMenus.open(context.player(), MisaVikMenus.handOf(payload.offHand()));
            }
        });
    }

    /**
     * Starts the session of a joining connection. A client that can receive the welcome offers
     * the handshake; one with other MisaVik channels but no welcome is an outdated MisaVik.
     */
    public static void join(ServerGamePacketListenerImpl handler) {
        Set<Identifier> channels = ServerPlayNetworking.getSendable(handler);
        boolean offersHandshake = channels.contains(MisaVikPayloads.Welcome.TYPE.id());
        boolean legacyChannels = !offersHandshake
                && channels.stream().anyMatch(channel -> MisaVik.MOD_ID.equals(channel.getNamespace()));
        ClientSession session = ClientSessions.start(handler, offersHandshake, legacyChannels);
        // Only a vanilla session is reported here; a client that offers the handshake is reported
        // when its hello is answered.
        if (session.firstRefusalToReport()) {
            MisaVik.LOGGER.info("[MisaVik] {} joined without MisaVik: {}",
                    handler.player.getScoreboardName(), session.describe());
        }
    }

    public static void leave(ServerGamePacketListenerImpl handler) {
        ClientSessions.end(handler);
    }

    public static void sendProgress(ServerPlayer player, float progress) {
        send(player, Capability.MASS_BREAK, new MisaVikPayloads.MineProgress(progress));
    }

    public static void sendOpenBackpack(ServerPlayer player, MisaVikPayloads.OpenToolBackpack payload) {
        send(player, Capability.TOOL_STORAGE, payload);
    }

    /** Answers a hello once; the player's limits follow an accepted welcome. */
    private static void hello(ServerPlayer player, MisaVikPayloads.Hello hello) {
        ClientSession session = ClientSessions.getOrStart(player);
        if (session == null) return;
        MisaVikPayloads.Welcome welcome = session.hello(hello);
        if (welcome == null) {
            // The first answer stands; a repeated hello is only reported, once.
            if (session.firstDuplicateToReport()) {
                MisaVik.LOGGER.warn("[MisaVik] {} sent another hello, ignored: {}",
                        player.getScoreboardName(), session.describe());
            }
            return;
        }
        ServerPlayNetworking.send(player, welcome);
        if (welcome.accepted()) {
            ServerPlayNetworking.send(player, new MisaVikPayloads.SyncLimits(MisaVikPermissions.sizeLimit(player)));
            MisaVik.LOGGER.info("[MisaVik] {}: {}", player.getScoreboardName(), session.describe());
        } else {
            MisaVik.LOGGER.warn("[MisaVik] {} refused: {}", player.getScoreboardName(), session.describe());
        }
    }

    /** Whether the player's agreement covers the action and the rate limit lets it through. */
    private static boolean admits(ServerPlayer player, Capability capability, MisaVikRateLimits.Action action) {
        // The capability is checked first, so a payload that is not allowed at all uses no budget.
        return ClientSessions.allows(player, capability) && MisaVikRateLimits.allow(player, action);
    }

    private static void send(ServerPlayer player, Capability capability, CustomPacketPayload payload) {
        if (ClientSessions.allows(player, capability)) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
