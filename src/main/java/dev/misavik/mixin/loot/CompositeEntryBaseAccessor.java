/*
 * Lets code read the child entries of a composite loot entry by casting the entry to this
 * interface at runtime.
 */
package dev.misavik.mixin.loot;

import java.util.List;

import net.minecraft.world.level.storage.loot.entries.CompositeEntryBase;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CompositeEntryBase.class)
public interface CompositeEntryBaseAccessor {

    /**
     * Getter only; the children field cannot be replaced through this interface.
     */
    @Accessor("children")
    List<LootPoolEntryContainer> misavik$children();
}
