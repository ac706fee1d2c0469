/*
 * Sets up the mod's common and server side. It loads the config, registers payloads, server
 * networking, commands and the Common Protection backend, then hooks Fabric tick, connection,
 * death, respawn, level-change and lifecycle events. Per-player work (mining sessions, mass
 * placement, rate limits) is ticked at the end of each server tick and dropped when the player
 * dies, respawns, changes level or leaves. Disconnects go through the shared DEPARTURES queue,
 * which is drained at tick end, by a task posted to the server, and once more after the server
 * stops.
 */
package dev.misavik;

import dev.misavik.config.MisaVikConfig;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.server.ClientSessions;
import dev.misavik.server.Departures;
import dev.misavik.server.MassPlace;
import dev.misavik.server.MiningSessions;
import dev.misavik.server.MisaVikRateLimits;
import dev.misavik.server.MisaVikServerCommands;
import dev.misavik.server.MisaVikServerNetworking;
import dev.misavik.server.protect.CommonProtectionBackend;
import dev.misavik.server.protect.ProtectionNotice;
import dev.misavik.server.protect.MisaVikProtection;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Common entry point: payloads, server-side protocol and all lifecycle wiring. */
public class MisaVik implements ModInitializer {

    public static final String MOD_ID = "misavik";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Departures queued until they are drained on the server thread. */
    private static final Departures<ServerGamePacketListenerImpl> DEPARTURES = new Departures<>(MisaVik::playerLeft);

    @Override
    public void onInitialize() {
        MisaVikConfig.load();
        MisaVikPayloads.register();
        MisaVikServerNetworking.register();
        MisaVikServerCommands.register();
        // Claim checks go through the MisaVikProtection seam to the Common Protection backend.
        MisaVikProtection.register(new CommonProtectionBackend());

        // Handlers on one Fabric event run in registration order, so the departure drain comes
        // after that tick's mining, placement and rate-limit work.
        ServerTickEvents.END_SERVER_TICK.register(MiningSessions::tick);
        ServerTickEvents.END_SERVER_TICK.register(MassPlace::tick);
        ServerTickEvents.END_SERVER_TICK.register(MisaVikRateLimits::tick);
        ServerTickEvents.END_SERVER_TICK.register(server -> DEPARTURES.drain());

        // The connection's packet listener is the per-player handle the networking layer is given
        // here and again on leave.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> MisaVikServerNetworking.join(handler));
        ServerPlayConnectionEvents.DISCONNECT.register(MisaVik::onPlayDisconnect);
        // Returning true never cancels the death; the hook only closes an open tool backpack while
        // the player is still alive.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) MisaVikMenus.closeToolBackpack(player);
            return true;
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) cancelOperations(player);
        });
        // The old player object is the one being replaced by the respawn, so its operations are
        // dropped.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> cancelOperations(oldPlayer));
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL
                .register((player, origin, destination) -> cancelOperations(player));

        // Backpacks are closed and sessions cleared while players are still present; the final
        // rate-limit tick runs after both.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            MisaVikMenus.closeToolBackpacks(server);
            MiningSessions.clear(server);
            MassPlace.clear(server);
            MisaVikRateLimits.tick(server);
        });
        // Departures still queued are processed before session and rate-limit state is wiped, so
        // each still reaches playerLeft.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            DEPARTURES.drain();
            ClientSessions.clear();
            MisaVikRateLimits.clear();
        });
        // Whatever is still queued belongs to the previous server.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> DEPARTURES.discard());
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            MiningSessions.scheduler().perf().setEnabled(MisaVikConfig.get().miningPerfLogging);
            List<String> providers = CommonProtectionBackend.providerIds();
            boolean providerRequired = MisaVikConfig.get().requireProtectionProvider;
            // A dedicated server logs every ProtectionNotice line as a warning. Otherwise the
            // provider list is logged as info, with a warning only when it is empty.
            if (server.isDedicatedServer()) {
                ProtectionNotice.lines(providers, providerRequired)
                        .forEach(line -> LOGGER.warn("[MisaVik] {}", line));
            } else {
                LOGGER.info("[MisaVik] Common Protection providers: {}; requireProtectionProvider={}",
                        providers, providerRequired);
                if (providers.isEmpty()) {
                    LOGGER.warn("[MisaVik] No Common Protection provider registered; claim protection is NOT verified");
                }
            }
            List<String> synced = MisaVikCompatibility.syncedRegistryEntries();
            MisaVikCompatibility.Report compatibility = MisaVikCompatibility.report();
            // Any entry in MisaVik's namespace in a synchronised registry is logged as an error,
            // whether that registry is modded or not.
            if (!synced.isEmpty()) {
                LOGGER.error("[MisaVik] MisaVik's own {} would make Fabric refuse every client without MisaVik at login",
                        synced);
            }
            // A warning is logged only when at least one required synchronised, modded registry
            // exists; otherwise the summary is logged as info.
            if (compatibility.refusesVanillaClients()) {
                LOGGER.warn("[MisaVik] {}", compatibility.describe());
            } else {
                LOGGER.info("[MisaVik] {}", compatibility.describe());
            }
        });

        LOGGER.info("[MisaVik] ready");
    }

    /** Routes a departure for processing on the server thread. See {@link #DEPARTURES}. */
    public static void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server) {
        // The queue is told whether this call is already on the server thread. The callback posts
        // a task that drains only if it runs on the server thread.
        DEPARTURES.leave(handler, server.isSameThread(), () -> server.execute(() -> {
            if (server.isSameThread()) DEPARTURES.drain();
        }));
    }

    /** A departure drained from the queue. */
    private static void playerLeft(ServerGamePacketListenerImpl handler) {
        // Running operations are cancelled first, then rate-limit state is forgotten, and only
        // then is the player removed from the networking layer.
        cancelOperations(handler.player);
        MisaVikRateLimits.forget(handler.player);
        MisaVikServerNetworking.leave(handler);
    }

    /** Drops the player's running mining session and mass placement. */
    private static void cancelOperations(net.minecraft.server.level.ServerPlayer player) {
        MiningSessions.forget(player);
        MassPlace.forget(player);
    }

    /**
     * For example, id("x") gives the identifier misavik:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
