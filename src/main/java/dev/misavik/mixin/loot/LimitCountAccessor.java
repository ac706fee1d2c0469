/*
 * Gives read access to the IntRange limit held by a LimitCount loot function, through a cast to
 * this interface.
 */
package dev.misavik.mixin.loot;

import net.minecraft.world.level.storage.loot.IntRange;
import net.minecraft.world.level.storage.loot.functions.LimitCount;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LimitCount.class)
public interface LimitCountAccessor {

    @Accessor("limit")
    IntRange misavik$limit();
}
