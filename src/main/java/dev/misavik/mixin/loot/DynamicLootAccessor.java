/*
 * Gives read access to the name identifier of a DynamicLoot entry through a cast to this
 * interface.
 */
package dev.misavik.mixin.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.entries.DynamicLoot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DynamicLoot.class)
public interface DynamicLootAccessor {

    @Accessor("name")
    Identifier misavik$name();
}
