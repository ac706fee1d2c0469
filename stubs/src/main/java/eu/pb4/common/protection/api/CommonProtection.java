package eu.pb4.common.protection.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Common Protection API: asks every registered provider; with none (no claim mod) all is allowed. */
public final class CommonProtection {
    private static final Map<Identifier, ProtectionProvider> PROVIDERS = new ConcurrentHashMap<>();

    private CommonProtection() {
    }

    public static void register(Identifier id, ProtectionProvider provider) {
        PROVIDERS.put(id, provider);
    }

    /** Removes a provider (a test cleaning up after itself). */
    public static void unregister(Identifier id) {
        PROVIDERS.remove(id);
    }

    public static Set<Identifier> getProviderIds() {
        return Set.copyOf(PROVIDERS.keySet());
    }

    /**
     * Only break and place checks exist here; the real API also checks other actions, such as
     * damaging entities.
     */
    public static boolean canBreakBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
        for (ProtectionProvider provider : PROVIDERS.values()) if (!provider.canBreakBlock(level, pos, profile, player)) return false;
        return true;
    }

    public static boolean canPlaceBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
        for (ProtectionProvider provider : PROVIDERS.values()) if (!provider.canPlaceBlock(level, pos, profile, player)) return false;
        return true;
    }
}
