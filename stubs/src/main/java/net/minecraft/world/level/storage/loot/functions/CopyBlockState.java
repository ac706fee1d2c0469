package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's copy-block-state loot function (block state properties onto the drop). */
public class CopyBlockState extends LootItemConditionalFunction {
    public CopyBlockState(List<LootItemCondition> predicates) {
        super(predicates);
    }

    // The host's blocks carry nothing to copy onto a dropped stack, so the stack passes unchanged.
    @Override
    public ItemStack run(ItemStack stack, LootContext context) {
        return stack;
    }
}
