/*
 * Registers only these few blocks and builds each block's loot table in code beside it. Minecraft
 * registers every vanilla block and loads block loot tables from the data pack.
 */
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootTable;

/** Stand-in for Minecraft's block holder: the handful of blocks the host registers, each with its loot table. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, Block.Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block COBBLESTONE = register("cobblestone", Block::new,
            Block.Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops());
    /** Stone drops cobblestone. */
    public static final Block STONE = register("stone", Block::new,
            Block.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops(), COBBLESTONE);
    public static final Block DIRT = register("dirt", Block::new, Block.Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block SAND = register("sand", FallingBlock::new, Block.Properties.of().strength(0.5F).sound(SoundType.SAND));
    public static final Block WATER = register("water", LiquidBlock::new,
            Block.Properties.of().strength(100.0F).noCollision().replaceable().noLootTable());
    public static final Block CHEST = register("chest", ChestBlock::new, Block.Properties.of().strength(2.5F).sound(SoundType.WOOD));
    public static final Block OAK_DOOR = register("oak_door", DoorBlock::new, Block.Properties.of().strength(3.0F).sound(SoundType.WOOD));
    public static final Block BEDROCK = register("bedrock", Block::new, Block.Properties.of().strength(-1.0F, 3600000.0F).noLootTable());

    private Blocks() {
    }

    private static Block register(String name, Function<Block.Properties, Block> factory, Block.Properties properties) {
        return register(name, factory, properties, null);
    }

    /** Registers the block and, unless it has no loot table, a table dropping {@code drop} (itself when null). */
    private static Block register(String name, Function<Block.Properties, Block> factory, Block.Properties properties,
                                  ItemLike drop) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id,
                factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
        block.getLootTable().ifPresent(key -> ReloadableServerRegistries.registerLootTable(key,
                LootTable.dropping(drop == null ? block : drop)));
        return block;
    }
}
