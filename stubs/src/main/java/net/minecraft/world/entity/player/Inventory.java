package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's player inventory: 36 main slots (0..8 the hotbar), armor 36..39 and
 * the offhand at 40, with a selected hotbar slot.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /** The 36 main slots, live. */
    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + equipment.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty) && equipment.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        int extra = slot - INVENTORY_SIZE;
        return extra >= 0 && extra < equipment.size() ? equipment.get(extra) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot - INVENTORY_SIZE >= 0 && slot - INVENTORY_SIZE < equipment.size()) {
            equipment.set(slot - INVENTORY_SIZE, stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Moves as much of the stack as fits into the inventory, shrinking it: first onto matching
     * stacks (selected slot, offhand, then the main slots), then into empty main slots. A creative
     * player keeps nothing left over. Returns whether anything was taken.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        if (stack.isStackable()) {
            merge(selected, stack);
            merge(SLOT_OFFHAND, stack);
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
                merge(i, stack);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int take = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.split(take));
            }
        }
        if (!stack.isEmpty() && player != null && player.isCreative()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private void merge(int slot, ItemStack stack) {
        ItemStack there = getItem(slot);
        if (stack.isEmpty() || there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) {
            return;
        }
        int room = Math.min(getMaxStackSize(there), there.getMaxStackSize()) - there.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved > 0) {
            there.grow(moved);
            stack.shrink(moved);
        }
    }

    /**
     * Does nothing here, whereas Minecraft's inventory counts each change so watchers can notice
     * it.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // Only compares identity, whereas Minecraft's inventory checks that its owner is still
        // present and within reach.
        return player == this.player;
    }

    @Override
    public void clearContent() {
        items.replaceAll(stack -> ItemStack.EMPTY);
        equipment.replaceAll(stack -> ItemStack.EMPTY);
    }
}
