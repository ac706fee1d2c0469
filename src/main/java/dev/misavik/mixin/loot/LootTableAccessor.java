/*
 * Exposes a loot table's pools and its table-level item functions, both read through a cast to
 * this interface, with no setters.
 */
package dev.misavik.mixin.loot;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LootTable.class)
public interface LootTableAccessor {

    @Accessor("pools")
    List<LootPool> misavik$pools();

    @Accessor("functions")
    List<LootItemFunction> misavik$functions();
}
