package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;
import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's all-of loot condition: every term passes. */
public class AllOfCondition extends CompositeLootItemCondition {
    public AllOfCondition(List<LootItemCondition> terms) {
        super(terms);
    }

    @Override
    public boolean test(LootContext context) {
        return LootItemCondition.allPass(terms, context);
    }
}
