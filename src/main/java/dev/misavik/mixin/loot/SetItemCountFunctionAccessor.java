/*
 * Exposes a set-count function's count provider and its add flag, letting code read both through a
 * cast to this interface.
 */
package dev.misavik.mixin.loot;

import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SetItemCountFunction.class)
public interface SetItemCountFunctionAccessor {

    @Accessor("count")
    NumberProvider misavik$count();

    @Accessor("add")
    boolean misavik$add();
}
