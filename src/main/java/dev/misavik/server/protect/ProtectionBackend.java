package dev.misavik.server.protect;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks an integration whether a block may be modified.
 *
 * <p>Backends are consulted once added through {@link MisaVikProtection#register}.
 */
public interface ProtectionBackend {
    /** Names the integration in logs. */
    String name();

    /**
     * Return false to deny. MisaVikProtection stops at the first backend that denies, so later
     * backends are not asked.
     */
    boolean mayModify(ServerPlayer player, ServerLevel level, BlockPos pos, BlockAction action);
}
