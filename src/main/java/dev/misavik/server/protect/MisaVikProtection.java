package dev.misavik.server.protect;

import dev.misavik.MisaVik;
import dev.misavik.config.MisaVikConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a player may modify a block during a selection operation.
 *
 * <p>Checks run in a fixed order and the first denial wins: the required
 * protection provider, spectator mode and world bounds, vanilla spawn
 * protection, the game mode's own block rules, then the registered backends
 * (claims).
 */
public final class MisaVikProtection {
    /**
     * register may add a backend while mayModify is iterating. Copy-on-write iteration reads a
     * snapshot, so this never throws ConcurrentModificationException.
     */
    private static final List<ProtectionBackend> BACKENDS = new CopyOnWriteArrayList<>();

    private MisaVikProtection() {
    }

    public static void register(ProtectionBackend backend) {
        BACKENDS.add(backend);
        MisaVik.LOGGER.info("[MisaVik] protection backend registered: {}", backend.name());
    }

    public static List<String> backendNames() {
        return BACKENDS.stream().map(ProtectionBackend::name).toList();
    }

    /**
     * Whether {@code player} may {@code action} the block at {@code pos}.
     *
     * <p>Spectators and positions outside the world bounds are always refused.
     */
    public static boolean mayModify(ServerPlayer player, ServerLevel level, BlockPos pos, BlockAction action) {
        // This runs for every position, so a provider list that empties at runtime refuses from
        // the next position on.
        if (MisaVikConfig.get().requireProtectionProvider && CommonProtectionBackend.providerIds().isEmpty()) {
            return false;
        }
        if (player.isSpectator() || !level.isInWorldBounds(pos)) {
            return false;
        }
        // This is vanilla spawn protection.
        if (!player.mayInteract(level, pos)) {
            return false;
        }
        // These are the game mode's own block rules.
        if (player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())) {
            return false;
        }
        // With no backend registered, only the vanilla checks above apply.
        for (ProtectionBackend backend : BACKENDS) {
            if (!backend.mayModify(player, level, pos, action)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first denied position, or {@code null} when every position may be
     * modified.
     */
    @Nullable
    public static BlockPos firstDenied(ServerPlayer player, ServerLevel level, Iterable<BlockPos> positions,
                                       BlockAction action) {
        // The loop stops at the first denial, so later positions are not checked. An empty
        // iterable gives null.
        for (BlockPos pos : positions) {
            if (!mayModify(player, level, pos, action)) {
                return pos;
            }
        }
        return null;
    }
}
