package dev.misavik.menu;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The tool backpack menu: a 6x9 storage grid next to a repair slot. The storage is split into
 * three pages that are flipped through; only the current page's slots are active.
 *
 * <p>Slot layout: {@code 0} = repair input; {@code 1..162} = stored items of all three pages
 * (page {@code n} shows slots {@code 1+54n..54+54n}); then the player inventory 27 + hotbar 9, the
 * bound hotbar slot locked so the held tool can't be moved.
 */
public class ToolBackpackMenu extends AbstractContainerMenu {

    public static final int COLUMNS = 9;
    /** Rows on screen at a time. */
    public static final int ROWS = 6;
    /** Storage slots per page. */
    public static final int PAGE_SLOTS = ROWS * COLUMNS;
    /**
     * 3 pages x 54 slots = 162, exactly the container's stored slots.
     */
    public static final int PAGES = 3;

    // Screen layout; the background spans 201x234 px, slots are 18 px apart.
    public static final int GRID_X = 8;
    public static final int INFO_Y = 18;      // info line
    public static final int GRID_Y = 30;      // storage page rows
    public static final int REPAIR_X = 178;   // the repair slot, right beside the grid
    public static final int REPAIR_Y = 30;
    public static final int PLAYER_INVENTORY_Y = 151; // inventory rows
    public static final int IMAGE_WIDTH = 201;
    public static final int IMAGE_HEIGHT = 234;

    public static final int REPAIR_MENU_SLOT = 0;
    public static final int FIRST_STORAGE_SLOT = 1;
    /**
     * Menu slots 0..162 map one-to-one to container slots, so player slots start at 163.
     */
    public static final int FIRST_PLAYER_SLOT = ToolBackpackContainer.SIZE;

    private final ToolBackpackContainer container;
    private final Player owner;
    /** The inventory slot holding the bound tool, which no number-key or offhand swap may move. */
    private final int toolSlot;
    /** The page currently shown. */
    private int page;

    public ToolBackpackMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        this(containerId, playerInventory, new ToolBackpackContainer(playerInventory.player, hand));
    }

    public ToolBackpackMenu(int containerId, Inventory playerInventory, ToolBackpackContainer container) {
        // No menu type is passed.
        super(null, containerId);
        this.container = container;
        this.owner = playerInventory.player;
        this.toolSlot = container.hand() == InteractionHand.MAIN_HAND
                ? playerInventory.getSelectedSlot() : Inventory.SLOT_OFFHAND;
        addSlot(new RepairSlot(container, ToolBackpackContainer.REPAIR_SLOT, REPAIR_X, REPAIR_Y));

        // All three pages' slots exist at once; only the current page's are active.
        for (int i = 0; i < ToolBackpackContainer.SIZE - ToolBackpackContainer.STORAGE_OFFSET; i++) {
            // Example: i = 60 gives indexOnPage 6, column 6, row 0, page 1. That is container slot 61
            // at x = 8 + 6*18 = 116, y = 30.
            int indexOnPage = i % PAGE_SLOTS;
            addSlot(new StorageSlot(container, ToolBackpackContainer.STORAGE_OFFSET + i,
                    GRID_X + indexOnPage % COLUMNS * 18, GRID_Y + indexOnPage / COLUMNS * 18, i / PAGE_SLOTS));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // Index column + row*9 + 9 covers inventory slots 9..35; 0..8 are the hotbar,
                // added below.
                addSlot(new Slot(playerInventory, column + row * COLUMNS + COLUMNS,
                        GRID_X + column * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }
        // The hotbar slot holding the tool is locked so the tool can't be moved while open; an
        // offhand tool's slot (40) matches no hotbar column.
        for (int column = 0; column < COLUMNS; column++) {
            int x = GRID_X + column * 18;
            // 151 + 3*18 + 4 = 209: the hotbar sits 4 px below the third inventory row.
            int y = PLAYER_INVENTORY_Y + 3 * 18 + 4;
            addSlot(column == toolSlot
                    ? new LockedSlot(playerInventory, column, x, y)
                    : new Slot(playerInventory, column, x, y));
        }
    }

    /** Page of a storage position (0-based). */
    public static int pageOf(int storageIndex) {
        // Example: storageIndex 100 / 54 = page 1.
        return storageIndex / PAGE_SLOTS;
    }

    public int page() {
        return page;
    }

    /**
     * Flips pages by {@code delta} (clamped to the three pages); returns whether the page changed.
     */
    public boolean turnPage(int delta) {
        // Widening to long keeps page + delta from overflowing for extreme deltas.
        int next = Math.clamp((long) page + delta, 0, PAGES - 1);
        if (next == page) {
            return false;
        }
        page = next;
        return true;
    }

    public ToolBackpackContainer container() {
        return container;
    }

    /** Number of occupied storage slots over all pages. */
    public int usedSlots() {
        int used = 0;
        // Container indices 1..162; each getItem may trigger a refresh.
        for (int slot = FIRST_STORAGE_SLOT; slot < FIRST_PLAYER_SLOT; slot++) {
            if (!container.getItem(slot).isEmpty()) {
                used++;
            }
        }
        return used;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        ItemStack original = inSlot.copy();
        if (slotIndex < FIRST_PLAYER_SLOT) {
            // Backpack -> player inventory.
            if (!moveItemStackTo(inSlot, FIRST_PLAYER_SLOT, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(inSlot, REPAIR_MENU_SLOT, REPAIR_MENU_SLOT + 1, false)) {
            return ItemStack.EMPTY; // from the player only into the repair slot
        }
        if (inSlot.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    /**
     * Re-sorts the storage after every slot click, so the storage stays sorted as the player works.
     */
    @Override
    public void clicked(int slotIndex, int buttonNum, ContainerInput input, Player player) {
        // A swap takes the tool from its inventory slot directly, past the locked slot's checks.
        if (input == ContainerInput.SWAP && buttonNum == toolSlot) return;
        super.clicked(slotIndex, buttonNum, input, player);
        // Runs on both sides; on the client the sort only changes the display.
        container.sortStorage();
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player) && player == owner;
    }

    /** Repair slot: accepts items the bound tool can be repaired with. */
    private static class RepairSlot extends Slot {

        private final ToolBackpackContainer container;

        RepairSlot(ToolBackpackContainer container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.container = container;
        }

        @Override
        public boolean mayPlace(ItemStack itemStack) {
            // Checked against the currently bound stack, so validity follows the held tool.
            return container.tool().isValidRepairItem(itemStack);
        }
    }

    /**
     * A storage slot: take-only (nothing can be placed), and only the current page's slots are
     * active.
     */
    private class StorageSlot extends Slot {

        /** The page this slot belongs to. */
        private final int onPage;

        StorageSlot(ToolBackpackContainer container, int slot, int x, int y, int onPage) {
            super(container, slot, x, y);
            this.onPage = onPage;
        }

        @Override
        public boolean mayPlace(ItemStack itemStack) {
            return false;
        }

        @Override
        public boolean isActive() {
            // Slots of other pages are inactive, which hides them and keeps them out of clicks.
            return page == onPage;
        }
    }

    /** A slot that allows neither placing nor taking — used to lock the bound hotbar slot. */
    private static class LockedSlot extends Slot {

        LockedSlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack itemStack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            // Together with mayPlace this keeps the held tool from leaving its hotbar slot while
            // the menu is open.
            return false;
        }
    }
}
