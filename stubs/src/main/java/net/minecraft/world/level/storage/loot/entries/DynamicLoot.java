package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's dynamic loot entry: drops named by an id that the block supplies. */
public class DynamicLoot extends LootPoolSingletonContainer {
    private final Identifier name;

    public DynamicLoot(Identifier name, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions, functions);
        this.name = name;
    }

    // No host block supplies dynamic drops, so the entry makes nothing.
    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
    }
}
