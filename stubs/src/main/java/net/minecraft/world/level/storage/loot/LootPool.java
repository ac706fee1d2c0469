package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** Stand-in for Minecraft's loot pool: rolls a number of times, each roll draws one of the applicable entries. */
public class LootPool {
    public final List<LootPoolEntryContainer> entries;
    public final List<LootItemCondition> conditions;
    public final List<LootItemFunction> functions;
    public final NumberProvider rolls;

    public LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions,
            List<LootItemFunction> functions, NumberProvider rolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!LootItemCondition.allPass(conditions, context)) {
            return;
        }
        Consumer<ItemStack> decorated = LootItemFunction.decorate(functions, output, context);
        // No bonus rolls scaled by luck are added, unlike Minecraft's pool.
        for (int roll = rolls.getInt(context); roll > 0; roll--) {
            List<LootPoolSingletonContainer> drawable = new ArrayList<>();
            for (LootPoolEntryContainer entry : entries) {
                entry.expand(context, drawable::add);
            }
            if (!drawable.isEmpty()) {
                // Draws uniformly; Minecraft weights each entry by its weight and quality.
                drawable.get(context.getRandom().nextInt(drawable.size())).createItemStacks(decorated, context);
            }
        }
    }
}
