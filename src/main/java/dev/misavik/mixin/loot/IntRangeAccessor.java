/*
 * Exposes the lower and upper bounds of an IntRange as number providers, read through a cast to
 * this interface.
 */
package dev.misavik.mixin.loot;

import net.minecraft.world.level.storage.loot.IntRange;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(IntRange.class)
public interface IntRangeAccessor {

    /**
     * Both bounds are marked nullable, so callers must handle a missing min or max.
     */
    @Accessor("min")
    @Nullable
    NumberProvider misavik$min();

    @Accessor("max")
    @Nullable
    NumberProvider misavik$max();
}
