package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's slot-list helpers. */
public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Splits up to {@code amount} off the slot's stack; empty when the slot is out of range or empty. */
    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
                ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
    }

    /** Empties the slot and returns what it held. */
    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }
}
