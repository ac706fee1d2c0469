package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's container menu: slots, the stack carried by the cursor, clicks, and
 * the sync of changed slots through a {@link ContainerSynchronizer}.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack lastCarried = ItemStack.EMPTY;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int slotIndex);

    public abstract boolean stillValid(Player player);

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends the slots and carried stack that changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, now.copy());
                }
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
    }

    /** Sends every slot and the carried stack. */
    public void broadcastFullState() {
        List<ItemStack> items = new ArrayList<>(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
            items.add(lastSlots.get(i).copy());
        }
        lastCarried = carried.copy();
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, items, carried.copy());
        }
    }

    /** Client side: one slot as the server sent it. */
    public void setItem(int slotIndex, int stateId, ItemStack stack) {
        // stateId is dropped here and in initializeContents, whereas Minecraft stores it as the
        // menu's state id.
        getSlot(slotIndex).set(stack);
    }

    /** Client side: every slot and the carried stack as the server sent them. */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) {
            getSlot(i).set(items.get(i));
        }
        this.carried = carried;
    }

    /** The menu closes: the carried stack goes back to the player, or to the ground. */
    public void removed(Player player) {
        // Runs on either side, whereas Minecraft returns the carried stack only for a server
        // player.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            if (!carried.isEmpty()) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        if (slotIndex == SLOT_CLICKED_OUTSIDE) {
            if (input == ContainerInput.PICKUP && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        // A click is applied by slot index; whether the slot is shown is the screen's business.
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                ItemStack moved = quickMoveStack(player, slotIndex);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotIndex);
                }
            }
            case SWAP -> swap(slot, button, player);
            case THROW -> {
                if (carried.isEmpty()) {
                    player.drop(slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), player), true);
                }
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && slot.hasItem()) {
                    carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
                }
            }
            case PICKUP_ALL -> {
                // One forward pass that also drains full stacks, whereas Minecraft makes two
                // passes, skipping full stacks in the first, and checks whether each slot may be
                // picked up.
                for (Slot other : slots) {
                    if (carried.isEmpty() || carried.getCount() >= carried.getMaxStackSize()) {
                        break;
                    }
                    if (other != slot && other.hasItem()
                            && ItemStack.isSameItemSameComponents(other.getItem(), carried)) {
                        carried.grow(other.safeTake(carried.getMaxStackSize() - carried.getCount(), player).getCount());
                    }
                }
            }
            // Drag-splitting is not done here, unlike Minecraft.
            case QUICK_CRAFT -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        // Item-specific click handling, as bundles use in Minecraft, is absent.
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                carried = slot.safeTake(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, player);
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack taken = slot.safeTake(inSlot.getCount(), player);
            slot.setByPlayer(carried);
            carried = taken;
        }
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.getInventory();
        ItemStack other = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (other.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (!inSlot.isEmpty() && !slot.mayPickup(player) || !other.isEmpty() && !slot.mayPlace(other)) {
            return;
        }
        ItemStack taken = inSlot.isEmpty() ? ItemStack.EMPTY : slot.safeTake(inSlot.getCount(), player);
        inventory.setItem(button, ItemStack.EMPTY);
        if (!other.isEmpty()) {
            // The whole stack goes in whatever the slot's limit, whereas Minecraft splits an
            // oversized stack and sends the rest back to the inventory.
            slot.setByPlayer(other);
        }
        inventory.setItem(button, taken);
    }

    /**
     * Moves the stack into slots {@code start..end-1} (backwards when {@code reverse}): first onto
     * matching stacks, then into empty slots that accept it. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot target = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = target.getItem();
                boolean fits = pass == 0 ? !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)
                        : there.isEmpty();
                if (!fits || !target.mayPlace(stack)) {
                    continue;
                }
                int room = target.getMaxStackSize(stack) - there.getCount();
                int amount = Math.min(room, stack.getCount());
                if (amount <= 0) {
                    continue;
                }
                if (there.isEmpty()) {
                    target.setByPlayer(stack.split(amount));
                } else {
                    stack.shrink(amount);
                    there.grow(amount);
                    target.setChanged();
                }
                moved = true;
            }
        }
        return moved;
    }
}
