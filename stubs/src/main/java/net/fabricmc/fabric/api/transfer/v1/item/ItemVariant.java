package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Fabric's item variant: an item with its components, without a count. */
public final class ItemVariant {
    private final ItemStack prototype;

    private ItemVariant(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemVariant of(ItemStack stack) {
        return new ItemVariant(stack.copyWithCount(1));
    }

    public Item getItem() {
        return prototype.getItem();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(getItem());
    }
}
