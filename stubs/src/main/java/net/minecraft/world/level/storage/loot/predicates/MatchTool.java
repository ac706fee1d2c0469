package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Stand-in for Minecraft's match-tool loot condition: the tool parameter is present and matches. */
public record MatchTool(Predicate<ItemInstance> predicate) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        ItemInstance tool = context.getOptionalParameter(LootContextParams.TOOL);
        return tool != null && predicate.test(tool);
    }
}
