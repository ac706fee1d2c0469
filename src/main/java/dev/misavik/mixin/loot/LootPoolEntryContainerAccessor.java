/*
 * Lets code read the conditions attached to a loot pool entry by casting the entry to this
 * interface; no setter is declared.
 */
package dev.misavik.mixin.loot;

import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LootPoolEntryContainer.class)
public interface LootPoolEntryContainerAccessor {

    @Accessor("conditions")
    List<LootItemCondition> misavik$conditions();
}
