/*
 * Lets code read the terms held by a composite loot condition by casting the condition to this
 * interface; only a getter is declared.
 */
package dev.misavik.mixin.loot;

import java.util.List;

import net.minecraft.world.level.storage.loot.predicates.CompositeLootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CompositeLootItemCondition.class)
public interface CompositeLootItemConditionAccessor {

    @Accessor("terms")
    List<LootItemCondition> misavik$terms();
}
