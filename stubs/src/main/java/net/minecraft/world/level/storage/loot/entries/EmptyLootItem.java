package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's empty loot entry: drawable, but drops nothing. */
public class EmptyLootItem extends LootPoolSingletonContainer {
    public EmptyLootItem(List<LootItemCondition> conditions) {
        super(conditions, List.of());
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
    }
}
