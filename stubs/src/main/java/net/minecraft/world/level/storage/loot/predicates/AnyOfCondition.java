package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;
import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's any-of loot condition: some term passes. */
public class AnyOfCondition extends CompositeLootItemCondition {
    public AnyOfCondition(List<LootItemCondition> terms) {
        super(terms);
    }

    @Override
    public boolean test(LootContext context) {
        return terms.stream().anyMatch(term -> term.test(context));
    }
}
