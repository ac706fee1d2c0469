package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.IntRange;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's limit-count loot function: clamps the count into a range. */
public class LimitCount extends LootItemConditionalFunction {
    private final IntRange limit;

    public LimitCount(List<LootItemCondition> predicates, IntRange limit) {
        super(predicates);
        this.limit = limit;
    }

    @Override
    public ItemStack run(ItemStack stack, LootContext context) {
        stack.setCount(limit.clamp(context, stack.getCount()));
        return stack;
    }
}
