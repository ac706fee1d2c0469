/*
 * Reports no enchantment on any stack, unlike Minecraft, which reads the stack's enchantments.
 */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's enchantment queries; the host's items carry no enchantments. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return false;
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemInstance stack) {
        return 0;
    }
}
