package dev.misavik.server.perm;

import dev.misavik.config.MisaVikConfig;

import me.lucko.fabric.api.permissions.v0.Options;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The permission checks every MisaVik command and operation runs through.
 *
 * <p>Every node defaults allow: {@code true} is the default passed to {@code check}.
 */
public final class MisaVikPermissions {
    public static final String USE = "misavik.use";
    public static final String MASS_BREAK = "misavik.mass_break";
    public static final String MASS_PLACE = "misavik.mass_place";
    public static final String BACKPACK = "misavik.backpack";
    /** Per-player size cap, read as an integer option. Absent means the configured hard cap. */
    public static final String OPTION_MAX_SIZE = "misavik.max_size";

    private MisaVikPermissions() {
    }

    public static boolean may(ServerPlayer player, String node) {
        // The third argument is the value used when the node is unset, so any node nobody has set
        // allows the action.
        return Permissions.check(player, node, true);
    }

    /**
     * The selection size this player may use, in blocks per axis.
     *
     * <p>Reads the {@code misavik.max_size} option, capped at the configured hard
     * cap. A missing or invalid option falls back to the hard cap.
     */
    public static int sizeLimit(ServerPlayer player) {
        int hardMax = MisaVikConfig.get().maxAxisLength;
        // An option of 64 with a hard cap of 32 gives 32. The option can lower the cap but never
        // raise it, and a null from parseSize leaves the Optional empty.
        return Options.get(player, OPTION_MAX_SIZE, MisaVikPermissions::parseSize)
                .map(granted -> Math.min(granted, hardMax))
                .orElse(hardMax);
    }

    /** Rejects non-integers and values below 1. */
    @Nullable
    private static Integer parseSize(String raw) {
        try {
            // The trim lets " 16 " parse. Both "0" and "-5" parse but are refused, which falls
            // back to the hard cap.
            int size = Integer.parseInt(raw.trim());
            return size < 1 ? null : size;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
