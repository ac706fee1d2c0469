package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's read-only view of an item stack (what loot contexts hold as the tool). */
public interface ItemInstance {
    Item getItem();

    int getCount();

    @Nullable
    <T> T get(DataComponentType<? extends T> type);
}
