package dev.misavik.server;

import dev.misavik.net.MisaVikPayloads;
import dev.misavik.server.mining.MiningEnd;
import dev.misavik.server.mining.MiningOperation;
import dev.misavik.server.mining.MiningScheduler;
import dev.misavik.server.mining.SelectionMining;
import dev.misavik.server.mining.SelectionMiningTicket;
import dev.misavik.server.mining.ServerMiningEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server's selection mining: one scheduler for every player's operation, fed by the
 * StartMine and StopMine payloads.
 */
public final class MiningSessions {

    private static final MiningScheduler SCHEDULER = new MiningScheduler();
    /**
     * The selection whose run ended for a latching reason, per player, until the button is
     * released: the heartbeats that follow do not start it again.
     */
    private static final Map<UUID, SelectionMiningTicket> LATCHED = new HashMap<>();

    private MiningSessions() {}

    public static MiningScheduler scheduler() {
        return SCHEDULER;
    }

    /**
     * Starts mining the requested selection. The same selection with the same tool again, while its
     * operation runs, only keeps that operation alive; a different request ends it, whatever its own
     * result.
     */
    public static void start(ServerPlayer player, MisaVikPayloads.StartMine request) {
        MiningOperation running = SCHEDULER.get(player.getUUID());
        if (running != null && !running.finished()
                && running.attachment() instanceof SelectionMiningTicket ticket
                && ticket.sameSelection(request.box(), request.mask())
                && ticket.holds(player.getMainHandItem())) {
            ticket.heartbeat();
            return;
        }
        SelectionMiningTicket latched = LATCHED.get(player.getUUID());
        if (latched != null && latched.sameSelection(request.box(), request.mask())
                && latched.holds(player.getMainHandItem())) return;
        LATCHED.remove(player.getUUID());
        SCHEDULER.cancel(player.getUUID(), MiningEnd.CANCELLED, environment(player));
        switch (SelectionMining.prepare(player, request.box(), request.anchor(), request.mask())) {
            case SelectionMining.Ready ready -> SCHEDULER.submit(ready.operation(), environment(player));
            case SelectionMining.Rejected rejected ->
                    player.sendOverlayMessage(rejected.reason().copy().withStyle(ChatFormatting.RED));
            // Nothing minable: there is nothing to start and nothing to report.
            case SelectionMining.Empty empty -> {
            }
        }
    }

    /** The player let go: the operation ends as released. */
    public static void stop(ServerPlayer player) {
        LATCHED.remove(player.getUUID());
        SCHEDULER.cancel(player.getUUID(), MiningEnd.RELEASED, environment(player));
    }

    public static void tick(MinecraftServer server) {
        SCHEDULER.tick(environment(server));
    }

    /** Cancels the player's operation, if any. */
    public static void forget(ServerPlayer player) {
        LATCHED.remove(player.getUUID());
        SCHEDULER.cancel(player.getUUID(), MiningEnd.CANCELLED, environment(player));
    }

    /** Cancels every operation; the server is stopping. */
    public static void clear(MinecraftServer server) {
        LATCHED.clear();
        SCHEDULER.cancelAll(MiningEnd.CANCELLED, environment(server));
    }

    private static ServerMiningEnvironment environment(ServerPlayer player) {
        return environment(player.level().getServer());
    }

    /**
     * Every operation here comes from StartMine, which the client repeats as a heartbeat, so the
     * idle timeout is on.
     */
    private static ServerMiningEnvironment environment(MinecraftServer server) {
        return new ServerMiningEnvironment(server, true, operation -> {
            if (operation.end() != null && operation.end().latches()
                    && operation.attachment() instanceof SelectionMiningTicket ticket) {
                LATCHED.put(operation.owner(), ticket);
            }
        });
    }
}
