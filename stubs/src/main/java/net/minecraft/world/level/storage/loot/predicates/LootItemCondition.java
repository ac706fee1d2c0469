package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's loot condition: a test on the loot context. */
public interface LootItemCondition extends Predicate<LootContext> {
    static boolean allPass(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) {
                return false;
            }
        }
        return true;
    }
}
