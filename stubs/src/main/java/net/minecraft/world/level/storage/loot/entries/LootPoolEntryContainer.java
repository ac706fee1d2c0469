package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's loot pool entry: conditions, and the drawable leaves it expands to. */
public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) {
        this.conditions = List.copyOf(conditions);
    }

    protected final boolean canRun(LootContext context) {
        return LootItemCondition.allPass(conditions, context);
    }

    /** Passes the drawable leaves on and returns whether this entry applied. */
    public abstract boolean expand(LootContext context, Consumer<LootPoolSingletonContainer> output);
}
