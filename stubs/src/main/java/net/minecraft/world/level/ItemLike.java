package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's "anything that names an item" (items and blocks). */
public interface ItemLike {
    Item asItem();
}
