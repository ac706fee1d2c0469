package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's loot function: turns a dropped stack into another. */
public interface LootItemFunction {
    ItemStack apply(ItemStack stack, LootContext context);

    /** An output that runs the functions, in order, on each stack before passing it on. */
    static Consumer<ItemStack> decorate(List<LootItemFunction> functions, Consumer<ItemStack> output,
            LootContext context) {
        if (functions.isEmpty()) {
            return output;
        }
        return stack -> {
            for (LootItemFunction function : functions) {
                stack = function.apply(stack, context);
            }
            output.accept(stack);
        };
    }
}
