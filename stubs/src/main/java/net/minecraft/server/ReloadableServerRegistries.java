package net.minecraft.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Stand-in for Minecraft's data-driven server registries; here only loot tables, registered by key. */
public final class ReloadableServerRegistries {
    private static final Map<ResourceKey<LootTable>, LootTable> LOOT_TABLES = new ConcurrentHashMap<>();

    private ReloadableServerRegistries() {
    }

    /** Where the host's block set puts each block's loot table. */
    public static void registerLootTable(ResourceKey<LootTable> key, LootTable table) {
        LOOT_TABLES.put(key, table);
    }

    public static final class Holder {
        /** The table under the key, or the empty table when none is registered. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return LOOT_TABLES.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
