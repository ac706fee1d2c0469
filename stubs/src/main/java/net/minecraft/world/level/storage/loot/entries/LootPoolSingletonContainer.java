package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's single loot entry: a leaf that makes stacks and runs its functions on them. */
public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions);
        this.functions = List.copyOf(functions);
    }

    @Override
    public boolean expand(LootContext context, Consumer<LootPoolSingletonContainer> output) {
        if (!canRun(context)) {
            return false;
        }
        output.accept(this);
        return true;
    }

    /** Makes this entry's plain stacks, without its functions. */
    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    public void createItemStacks(Consumer<ItemStack> output, LootContext context) {
        createItemStack(LootItemFunction.decorate(functions, output, context), context);
    }
}
