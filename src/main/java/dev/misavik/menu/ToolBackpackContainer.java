package dev.misavik.menu;

import dev.misavik.config.MisaVikConfig;
import dev.misavik.tool.ToolData;
import dev.misavik.tool.ToolRepair;
import dev.misavik.tool.ToolStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * The backing container of an open tool backpack: slot 0 (the repair slot) and the tool's stored
 * inventory (162 slots), all bound to one <b>held</b> tool stack ({@link InteractionHand}).
 *
 * <p>Every read and write goes through the tool itself. The copy saved here only exists to spot
 * slot changes: on {@link #setChanged()} exactly the slots that differ are written back.
 *
 * <p>When the tool's contents change from elsewhere, every access is preceded by
 * {@link #refresh()}: a cheap version compare, with an actual reload only when the contents
 * really changed.
 */
public class ToolBackpackContainer extends SimpleContainer {

    /** Slot 0 — the repair slot. */
    public static final int REPAIR_SLOT = 0;
    /** The tool's 162 stored items start here. */
    public static final int STORAGE_OFFSET = 1;
    /** 1 repair slot plus 162 stored slots ({@link MisaVikConfig#BACKPACK_SLOTS}). */
    public static final int SIZE = 163;

    private final Player owner;
    private final InteractionHand hand;
    private final ItemStack tool;     // the bound stack
    private final NonNullList<ItemStack> saved = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * Compared by reference in refresh(), so any new contents object on the tool triggers a
     * reload, even an equal one.
     */
    private ItemContainerContents version; // the contents last loaded — foreign-change detector
    /**
     * reload() calls setItem, which calls refresh(). Version is only updated at the end of
     * reload(), so without this flag each setItem would start another reload.
     */
    private boolean loading;          // guards reload/refresh against recursion

    public ToolBackpackContainer(Player owner, InteractionHand hand) {
        super(SIZE);
        this.owner = owner;
        this.hand = hand;
        this.tool = owner.getItemInHand(hand);
        // Settle the tool's data on the server before it is loaded for the first time.
        if (!owner.level().isClientSide() && ToolStorage.isSupported(tool)) {
            ToolData.settle(tool, owner.registryAccess());
        }
        reload();
        // Runs after reload(), so it sorts the freshly loaded state.
        sortStorage(); // a backpack always opens sorted
    }

    public InteractionHand hand() {
        return hand;
    }

    /** The currently bound (held) tool stack — for menu rules and slot validity. */
    public ItemStack tool() {
        return tool;
    }

    private void reload() {
        loading = true;
        try {
            // Repair slot shows the tool's current repair material; the stored list comes from the tool.
            setItem(REPAIR_SLOT, ToolRepair.getMaterial(tool).copy());
            NonNullList<ItemStack> stored = ToolStorage.read(tool);
            // Assumes ToolStorage.read returns at least 162 entries.
            for (int i = 0; i < MisaVikConfig.BACKPACK_SLOTS; i++) {
                setItem(STORAGE_OFFSET + i, stored.get(i));
            }
            // Baseline is copied only after every slot is set. The copies keep later in-place
            // shrinking of the live stacks visible as differences.
            for (int i = 0; i < SIZE; i++) {
                saved.set(i, super.getItem(i).copy());
            }
            version = ToolData.contents(tool);
        } finally {
            loading = false;
        }
    }

    /** Reloads when the tool's contents changed outside this container. */
    private void refresh() {
        // The client never reloads; only the server compares versions.
        if (!loading && !owner.level().isClientSide() && version != ToolData.contents(tool)) {
            reload();
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        refresh();
        return super.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        refresh();
        super.setItem(slot, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        refresh();
        return super.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        refresh();
        ItemStack removed = super.removeItemNoUpdate(slot);
        if (!removed.isEmpty()) {
            setChanged(); // a removal through this path must get saved too
        }
        return removed;
    }

    @Override
    public boolean isEmpty() {
        refresh();
        return super.isEmpty();
    }

    @Override
    public void setChanged() {
        // SimpleContainer.setItem calls setChanged, so every setItem during reload() lands here
        // and must not write back.
        if (loading || owner.level().isClientSide()) {
            super.setChanged(); // nothing is written back here
            return;
        }
        // The bound tool is the truth: if something replaced it, writing its old state back
        // would silently undo that.
        if (!isStillHeld()) {
            return;
        }
        // The repair slot is written as the tool's material, not into the stored list, so it is
        // compared separately.
        boolean repairChanged = !ItemStack.matches(saved.get(REPAIR_SLOT), super.getItem(REPAIR_SLOT));
        boolean changed = repairChanged;
        // Starts from the tool's own list, so slots unchanged here keep whatever the tool
        // currently holds.
        NonNullList<ItemStack> stored = ToolStorage.read(tool);
        for (int i = 0; i < MisaVikConfig.BACKPACK_SLOTS; i++) {
            int slot = STORAGE_OFFSET + i;
            if (!ItemStack.matches(saved.get(slot), super.getItem(slot))) {
                stored.set(i, super.getItem(slot));
                changed = true;
            }
        }
        if (changed) {
            // Keep the tool's current material unless the repair slot itself changed.
            ToolData.write(tool, repairChanged ? super.getItem(REPAIR_SLOT) : ToolRepair.getMaterial(tool), stored);
        }
        // Adopt the tool's state as the new baseline.
        reload();
        super.setChanged();
    }

    /**
     * Sorts the 162 stored items — in place for the client's display, written back to the tool
     * on the server. The repair slot is untouched; on the server nothing happens when the tool is
     * no longer held.
     */
    public void sortStorage() {
        refresh(); // never sort a stale state back
        List<ItemStack> stored = new ArrayList<>(MisaVikConfig.BACKPACK_SLOTS);
        for (int i = 0; i < MisaVikConfig.BACKPACK_SLOTS; i++) {
            stored.add(super.getItem(STORAGE_OFFSET + i));
        }
        // A false result means the order is already sorted, so there is no display update and no
        // write.
        if (!ToolStorage.sort(stored)) {
            return; // already sorted — nothing to write
        }
        if (owner.level().isClientSide()) {
            for (int i = 0; i < MisaVikConfig.BACKPACK_SLOTS; i++) {
                super.setItem(STORAGE_OFFSET + i, stored.get(i)); // display-only on the client
            }
            return;
        }
        // On the server the tool is sorted directly rather than from this list; reload() then
        // picks up the written order.
        if (isStillHeld() && ToolStorage.sort(tool)) {
            reload(); // the write changed the contents — adopt them as the loaded baseline
        }
    }

    /** Is {@link #tool} still the item in the bound hand? */
    private boolean isStillHeld() {
        // Identity check: a different stack object in the hand counts as not held, even if it is
        // equal.
        return owner.getItemInHand(hand) == tool && ToolStorage.isSupported(tool);
    }

    public boolean stillValid(Player player) {
        return player == owner && isStillHeld();
    }
}
