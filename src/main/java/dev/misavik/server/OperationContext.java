package dev.misavik.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Who started an operation and in which level, captured when it starts.
 */
public final class OperationContext {

    private final ServerPlayer owner;
    private final ServerLevel level;

    public OperationContext(ServerPlayer player) {
        this.owner = player;
        this.level = player.level();
    }

    public ServerPlayer owner() {
        return owner;
    }

    public ServerLevel level() {
        return level;
    }

    public ResourceKey<Level> dimension() {
        return level.dimension();
    }

    /**
     * Whether {@code player} is still the owner as started: the very same player object, alive,
     * not removed, and in the starting level.
     */
    public boolean matches(ServerPlayer player) {
        // Compared by identity, so a respawned player (a new object with the same UUID) no longer
        // matches.
        return player == owner && player.isAlive() && !player.isRemoved() && player.level() == level;
    }
}
