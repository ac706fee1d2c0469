/*
 * Exposes the item functions of a single-entry loot pool container, read through a cast to this
 * interface; no setter is declared.
 */
package dev.misavik.mixin.loot;

import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LootPoolSingletonContainer.class)
public interface LootPoolSingletonContainerAccessor {

    @Accessor("functions")
    List<LootItemFunction> misavik$functions();
}
