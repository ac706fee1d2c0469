package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;

/** Stand-in for Minecraft's composite loot condition: a list of terms combined by the subclass. */
public abstract class CompositeLootItemCondition implements LootItemCondition {
    protected final List<LootItemCondition> terms;

    protected CompositeLootItemCondition(List<LootItemCondition> terms) {
        this.terms = List.copyOf(terms);
    }
}
