package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/** Stand-in for Minecraft's loot table: pools whose drops add up, then the table-wide functions. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());

    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;

    public LootTable(List<LootPool> pools, List<LootItemFunction> functions) {
        this.pools = List.copyOf(pools);
        this.functions = List.copyOf(functions);
    }

    /** The host's default block table: one roll of the item, if it survives an explosion. */
    public static LootTable dropping(ItemLike item) {
        return new LootTable(List.of(new LootPool(List.of(new LootItem(item, List.of(), List.of())),
                List.of(new ExplosionCondition()), List.of(), new ConstantValue(1))), List.of());
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        LootContext context = new LootContext.Builder(params).create(Optional.empty());
        List<ItemStack> drops = new ArrayList<>();
        // Empty stacks are dropped; stacks over their maximum size come out split into full stacks and the rest.
        Consumer<ItemStack> split = stack -> {
            if (stack.isEmpty()) {
                return;
            }
            int left = stack.getCount();
            for (; left > stack.getMaxStackSize(); left -= stack.getMaxStackSize()) {
                drops.add(stack.copyWithCount(stack.getMaxStackSize()));
            }
            drops.add(stack.copyWithCount(left));
        };
        Consumer<ItemStack> output = LootItemFunction.decorate(functions, split, context);
        for (LootPool pool : pools) {
            pool.addRandomItems(output, context);
        }
        return drops;
    }
}
