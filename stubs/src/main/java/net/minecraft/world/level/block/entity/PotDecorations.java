package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's pot decorations: the sherd (or brick) item on each of the four sides. */
public record PotDecorations(List<Item> ordered) {
    public static final PotDecorations EMPTY = new PotDecorations(List.of());
}
