package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;

/** Stand-in for Minecraft's enchantment effect kinds the mod asks about. */
public final class EnchantmentEffectComponents {
    /** An effect that changes how much wear an item takes. */
    public static final DataComponentType<Boolean> ITEM_DAMAGE = new DataComponentType<>(Codec.BOOL);

    private EnchantmentEffectComponents() {
    }
}
