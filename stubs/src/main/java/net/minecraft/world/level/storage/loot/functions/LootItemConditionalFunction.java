package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's conditional loot function: runs only when all its predicates pass. */
public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final List<LootItemCondition> predicates;

    protected LootItemConditionalFunction(List<LootItemCondition> predicates) {
        this.predicates = List.copyOf(predicates);
    }

    @Override
    public final ItemStack apply(ItemStack stack, LootContext context) {
        return LootItemCondition.allPass(predicates, context) ? run(stack, context) : stack;
    }

    public abstract ItemStack run(ItemStack stack, LootContext context);
}
