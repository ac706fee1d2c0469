package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's EntryGroup: draws every child that applies. */
public class EntryGroup extends CompositeEntryBase {
    public EntryGroup(List<LootPoolEntryContainer> children, List<LootItemCondition> conditions) {
        super(children, conditions);
    }

    @Override
    protected boolean combine(LootContext context, Consumer<LootPoolSingletonContainer> output) {
        for (LootPoolEntryContainer child : children) {
            child.expand(context, output);
        }
        return true;
    }
}
