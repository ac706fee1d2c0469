package dev.misavik.server;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * How often a player may take each serverbound action: once per action per tick. The client
 * sends each of them at most once a tick, so anything more is dropped.
 */
public final class MisaVikRateLimits {

    /** The serverbound actions that are limited. */
    public enum Action { START_MINE, PLACE_SHAPE, OPEN_BACKPACK }

    /**
     * The actions each player has taken this tick. Only touched on the server thread.
     */
    private static final Map<UUID, Set<Action>> TAKEN = new HashMap<>();

    private MisaVikRateLimits() {}

    /** Records the action and returns whether it is allowed; false when already taken this tick. */
    public static boolean allow(ServerPlayer player, Action action) {
        return TAKEN.computeIfAbsent(player.getUUID(), id -> EnumSet.noneOf(Action.class)).add(action);
    }

    /** Starts a new tick: every player may act again. */
    public static void tick(MinecraftServer server) {
        TAKEN.clear();
    }

    public static void forget(ServerPlayer player) {
        TAKEN.remove(player.getUUID());
    }

    public static void clear() {
        TAKEN.clear();
    }
}
