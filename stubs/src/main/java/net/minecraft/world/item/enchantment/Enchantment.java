package net.minecraft.world.item.enchantment;

/** Stand-in for Minecraft's enchantment: only named through holders; no item carries one here. */
public final class Enchantment {
}
