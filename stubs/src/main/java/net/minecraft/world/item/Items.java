/*
 * Registers a few items. Unlike Minecraft, the pickaxe's rule lists only stone and cobblestone
 * rather than the pickaxe block tag. The shears get no tool rules, so they mine every block at
 * speed 1 and are correct for no drops.
 */
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's item holder: the handful of items the host registers. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR);
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties()
            .durability(250)
            .repairable(IRON_INGOT)
            .component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.minesAndDrops(List.of(Blocks.STONE, Blocks.COBBLESTONE), 6.0F)), 1.0F, 1))));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties()
            .durability(238)
            .component(DataComponents.TOOL, new Tool(List.of(), 1.0F, 1))));

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }
}
