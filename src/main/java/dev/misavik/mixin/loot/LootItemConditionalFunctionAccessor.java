/*
 * Lets code read the predicates attached to a conditional loot function by casting the function to
 * this interface; only a getter is declared.
 */
package dev.misavik.mixin.loot;

import java.util.List;

import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LootItemConditionalFunction.class)
public interface LootItemConditionalFunctionAccessor {

    @Accessor("predicates")
    List<LootItemCondition> misavik$predicates();
}
