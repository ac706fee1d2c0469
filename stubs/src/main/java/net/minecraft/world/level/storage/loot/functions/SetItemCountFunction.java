package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** Stand-in for Minecraft's set-count loot function: sets the count, or adds to it. */
public class SetItemCountFunction extends LootItemConditionalFunction {
    private final NumberProvider count;
    private final boolean add;

    public SetItemCountFunction(List<LootItemCondition> predicates, NumberProvider count, boolean add) {
        super(predicates);
        this.count = count;
        this.add = add;
    }

    @Override
    public ItemStack run(ItemStack stack, LootContext context) {
        int value = count.getInt(context);
        stack.setCount((add ? stack.getCount() : 0) + value);
        return stack;
    }
}
