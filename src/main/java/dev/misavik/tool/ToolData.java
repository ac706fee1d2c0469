/*
 * Keeps a tool's backpack in the vanilla container component. Slot 0 holds the repair material,
 * slots 1 to 162 hold storage, and entries from 163 up to 255 hold overflow. Stacks that fit
 * nowhere are kept as encoded NBT in a list under PARKED in the tool's custom data. Every write
 * rebuilds the whole container from the repair material, the storage list and any leftover stacks,
 * then replaces the component. settle and takeParked move parked tags back out, and anything that
 * still finds no slot is encoded and parked again.
 */
package dev.misavik.tool;

import com.mojang.serialization.DataResult;

import dev.misavik.MisaVik;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

import org.jetbrains.annotations.Nullable;

/**
 * The structured fields of one selection tool: the repair material in the
 * container's first slot and the storage slots behind it. Slots past
 * {@link #SIZE} hold overflow.
 */
public final class ToolData {
    public static final int REPAIR_SLOT = 0;
    public static final int STORAGE_OFFSET = 1;
    /**
     * 163 slots make up one repair slot plus 162 storage slots. The message at the size check
     * depends on SIZE - STORAGE_OFFSET being 162.
     */
    public static final int SIZE = 163;
    static final int LAST_SLOT = 162;
    /**
     * The container never grows past 256 entries, which leaves indexes 163 to 255 (93 places) for
     * overflow.
     */
    public static final int MAX_SLOTS = 256;
    /** Custom-data field holding stacks that have no container slot. */
    public static final String PARKED = "misavik:parked";

    private ToolData() {
    }

    @Nullable
    public static ItemContainerContents contents(ItemStack tool) {
        // Null means the tool has no container, and every reader below treats that as all slots
        // empty.
        return tool.get(DataComponents.CONTAINER);
    }

    /** The storage slots, repair material excluded. */
    public static NonNullList<ItemStack> storage(ItemStack tool) {
        // The list starts as 162 empty stacks, so callers always get a full-size list, even for a
        // tool with no container.
        NonNullList<ItemStack> storage = NonNullList.withSize(SIZE - STORAGE_OFFSET, ItemStack.EMPTY);
        ItemContainerContents contents = contents(tool);
        if (contents != null) {
            // This scratch list is only SIZE long, so entries past it are read separately by
            // overflow().
            NonNullList<ItemStack> slots = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            contents.copyInto(slots);
            for (int i = 0; i < storage.size(); i++) {
                // Index 0 of the result is container slot 1; the repair slot is skipped.
                storage.set(i, slots.get(STORAGE_OFFSET + i));
            }
        }
        return storage;
    }

    /** The non-empty stacks past {@link #SIZE}. */
    public static List<ItemStack> overflow(ItemStack tool) {
        ItemContainerContents contents = contents(tool);
        // A container of at most 163 entries cannot have overflow, so the list is not built.
        if (contents == null || contents.allItemsCopyStream().count() <= SIZE) {
            return List.of();
        }
        List<ItemStack> all = contents.allItemsCopyStream().toList();
        List<ItemStack> overflow = new ArrayList<>();
        // Empty entries are skipped. For example, 170 entries holding items only at 165 and 169
        // yield two stacks.
        for (int i = SIZE; i < all.size(); i++) {
            if (!all.get(i).isEmpty()) {
                overflow.add(all.get(i));
            }
        }
        return overflow;
    }

    public static ItemStack repairMaterial(ItemStack tool) {
        ItemContainerContents contents = contents(tool);
        return contents == null ? ItemStack.EMPTY : contents.copyOne();
    }

    public static void write(ItemStack tool, ItemStack repairMaterial, List<ItemStack> storage) {
        // The current overflow is fed back in, so rewriting the storage keeps those stacks and may
        // move them into storage slots the new list leaves empty.
        List<ItemStack> unplaced = write(tool, repairMaterial, storage, overflow(tool));
        if (!unplaced.isEmpty()) {
            // Refuse rather than silently drop stacks that found no slot.
            throw new IllegalStateException("overflow lost its slots: " + unplaced);
        }
    }

    /**
     * Writes the tool and reports which {@code overflow} stacks found no slot.
     * Overflow stacks fill free storage slots first, then grow the container up
     * to {@link #MAX_SLOTS}.
     */
    static List<ItemStack> write(ItemStack tool, ItemStack repairMaterial, List<ItemStack> storage,
                                 List<ItemStack> overflow) {
        // Shorter storage lists are accepted and padded with empty stacks below.
        if (storage.size() > SIZE - STORAGE_OFFSET) {
            throw new IllegalArgumentException("the backpack has 162 slots, got " + storage.size());
        }
        List<ItemStack> slots = new ArrayList<>(SIZE);
        slots.add(repairMaterial);
        slots.addAll(storage);
        while (slots.size() < SIZE) {
            slots.add(ItemStack.EMPTY);
        }
        List<ItemStack> unplaced = new ArrayList<>();
        // The cursor only moves forward, so each storage slot is scanned once for all overflow
        // stacks. Starting at 1 keeps overflow out of the repair slot.
        int free = STORAGE_OFFSET;
        for (ItemStack stack : overflow) {
            if (stack.isEmpty()) {
                continue;
            }
            // For example, if storage is full except slot 40, the first overflow stack lands in 40
            // and the next one is appended at index 163.
            while (free < SIZE && !slots.get(free).isEmpty()) {
                free++;
            }
            if (free < SIZE) {
                slots.set(free, stack);
            } else if (slots.size() < MAX_SLOTS) {
                slots.add(stack);
            } else {
                unplaced.add(stack);
            }
        }
        ItemContainerContents contents = ItemContainerContents.fromItems(slots);
        // A tool that stores nothing carries no container component at all.
        if (contents.equals(ItemContainerContents.EMPTY)) {
            tool.remove(DataComponents.CONTAINER);
        } else {
            tool.set(DataComponents.CONTAINER, contents);
        }
        return unplaced;
    }

    public static void writeStorage(ItemStack tool, List<ItemStack> storage) {
        // The current repair material is read first so that rewriting the storage keeps it.
        write(tool, repairMaterial(tool), storage);
    }

    /**
     * Works like writeStorage but in reverse: the current storage is read first and stays as it
     * is.
     */
    public static void writeRepairMaterial(ItemStack tool, ItemStack repairMaterial) {
        write(tool, repairMaterial, storage(tool));
    }

    /** Stacks that found no container slot, counted without decoding any of them. */
    public static int parkedCount(ItemStack tool) {
        // Only list entries are counted, so an unreadable item still counts as one.
        return parkedTags(tool).size();
    }

    /**
     * Moves overflow and parked stacks into free slots when there is room.
     * Stacks that still find no slot, and parked items that cannot be decoded,
     * stay parked.
     *
     * @return {@code true} when the tool was rewritten
     */
    public static boolean settle(ItemStack tool, HolderLookup.Provider registries) {
        List<Tag> parkedTags = parkedTags(tool);
        NonNullList<ItemStack> storage = storage(tool);
        List<ItemStack> overflow = overflow(tool);
        boolean roomInBackpack = storage.stream().anyMatch(ItemStack::isEmpty);
        // For example, with 93 overflow stacks, 163 + 93 is not below 256, so the container cannot
        // grow.
        boolean roomPastIt = SIZE + overflow.size() < MAX_SLOTS;
        // The tool is rewritten only when something can move: overflow with a free storage slot,
        // or parked stacks with any room. Otherwise the tool is left untouched and false is
        // returned.
        if (roomInBackpack && !overflow.isEmpty() || (roomInBackpack || roomPastIt) && !parkedTags.isEmpty()) {
            List<Tag> undecodable = new ArrayList<>();
            // Overflow is listed before parked stacks, so it gets first claim on free slots.
            List<ItemStack> waiting = new ArrayList<>(overflow);
            List<ItemStack> parked = decode(parkedTags, registries, undecodable);
            waiting.addAll(parked);
            List<ItemStack> unplaced = write(tool, repairMaterial(tool), storage, waiting);
            // Unreadable tags stay first, and stacks that still found no slot are encoded after
            // them.
            List<Tag> stillParked = new ArrayList<>(undecodable);
            for (ItemStack stack : unplaced) {
                // encode throws if a stack cannot be encoded, and by then the container has
                // already been rewritten.
                stillParked.add(encode(stack, registries));
            }
            setParked(tool, stillParked);
            return true;
        }
        return false;
    }

    /** Removes and decodes the parked stacks; an item that cannot be read stays parked. */
    static List<ItemStack> takeParked(ItemStack tool, HolderLookup.Provider registries) {
        List<Tag> tags = parkedTags(tool);
        if (tags.isEmpty()) {
            return List.of();
        }
        List<Tag> undecodable = new ArrayList<>();
        List<ItemStack> parked = decode(tags, registries, undecodable);
        // Only the unreadable tags are written back. The decoded stacks now belong to the caller,
        // and the tool no longer holds them.
        setParked(tool, undecodable);
        return parked;
    }

    private static List<Tag> parkedTags(ItemStack tool) {
        CustomData data = tool.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return List.of();
        }
        Tag parked = data.copyTag().get(PARKED);
        // A copy is returned so callers can change it. Anything other than a ListTag under PARKED
        // reads as nothing parked.
        return parked instanceof ListTag list ? new ArrayList<>(list) : List.of();
    }

    private static void setParked(ItemStack tool, List<Tag> parked) {
        CustomData data = tool.get(DataComponents.CUSTOM_DATA);
        // The tag is edited as a copy and then stored as a new CustomData, because the component
        // is replaced rather than changed in place.
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        if (parked.isEmpty()) {
            // No empty list left behind.
            tag.remove(PARKED);
        } else {
            ListTag list = new ListTag();
            list.addAll(parked);
            tag.put(PARKED, list);
        }
        // If removing PARKED leaves nothing else, the whole custom data component is removed.
        if (tag.isEmpty()) {
            tool.remove(DataComponents.CUSTOM_DATA);
        } else {
            tool.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    private static List<ItemStack> decode(List<Tag> tags, HolderLookup.Provider registries, List<Tag> undecodable) {
        List<ItemStack> stacks = new ArrayList<>(tags.size());
        for (Tag tag : tags) {
            // Registry-aware NBT ops are needed so that items whose data refers to registry
            // entries can be read.
            DataResult<ItemStack> read = ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag);
            // A tag that decodes to an empty stack is treated as unreadable and stays parked
            // rather than being dropped.
            if (read.result().isPresent() && !read.result().get().isEmpty()) {
                stacks.add(read.result().get());
            } else {
                MisaVik.LOGGER.warn("[MisaVik] a parked backpack item cannot be read and stays parked: {} ({})",
                        tag, read.error().map(Object::toString).orElse("empty"));
                undecodable.add(tag);
            }
        }
        return stacks;
    }

    private static Tag encode(ItemStack stack, HolderLookup.Provider registries) {
        return ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow();
    }
}
