/*
 * Holds a copied, immutable list of stacks with trailing empty slots cut off. fromItems enforces
 * the 256-slot limit. The decoder pads the list with empty stacks up to the highest slot it reads,
 * so a slot named twice keeps its last item, and it stops at the first bad slot or item.
 */
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's container component: up to 256 slot-indexed stacks, trailing empty
 * slots dropped. Serialized as a list of {@code {slot, item}} for the non-empty slots.
 */
public final class ItemContainerContents {
    public static final int MAX_SIZE = 256;
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(ItemContainerContents contents, DynamicOps<T> ops, T prefix) {
            List<T> out = new ArrayList<>();
            for (int i = 0; i < contents.items.size(); i++) {
                ItemStack stack = contents.items.get(i);
                if (stack.isEmpty()) {
                    continue;
                }
                DataResult<T> item = ItemStack.CODEC.encodeStart(ops, stack);
                if (item.isError()) {
                    return item;
                }
                out.add(ops.createMap(Map.of(ops.createString("slot"), ops.createInt(i),
                        ops.createString("item"), item.getOrThrow())));
            }
            return DataResult.success(ops.createList(out.stream()));
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<ItemContainerContents, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Stream<T>> entries = ops.getStream(input);
            if (entries.isError()) {
                return DataResult.error(() -> "Not a list: " + input);
            }
            List<ItemStack> slots = new ArrayList<>();
            for (T entry : entries.getOrThrow().toList()) {
                int slot = ops.get(entry, "slot").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(-1);
                if (slot < 0 || slot >= MAX_SIZE) {
                    return DataResult.error(() -> "Invalid slot in " + entry);
                }
                DataResult<ItemStack> item = ops.get(entry, "item").flatMap(v -> ItemStack.CODEC.parse(ops, v));
                if (item.isError()) {
                    return DataResult.error(() -> item.error().get().message());
                }
                while (slots.size() <= slot) {
                    slots.add(ItemStack.EMPTY);
                }
                slots.set(slot, item.getOrThrow());
            }
            return DataResult.success(Pair.of(fromItems(slots), ops.empty()));
        }
    });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        if (stacks.size() > MAX_SIZE) {
            throw new IllegalArgumentException("Got " + stacks.size() + " items, but maximum is " + MAX_SIZE);
        }
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) {
            last--;
        }
        if (last < 0) {
            return EMPTY;
        }
        List<ItemStack> items = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) {
            items.add(stacks.get(i).copy());
        }
        return new ItemContainerContents(List.copyOf(items));
    }

    /** Copies the stored stacks into the list's slots; extra list slots become empty. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    /** A copy of slot 0, or empty. */
    public ItemStack copyOne() {
        return items.isEmpty() ? ItemStack.EMPTY : items.get(0).copy();
    }

    public Stream<ItemStack> allItemsCopyStream() {
        return items.stream().map(ItemStack::copy);
    }

    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the count and the item's identity go into this hash, so contents that differ only
        // in components hash alike. Minecraft's stack-list hash also covers components. Equal
        // contents still get equal hashes.
        int hash = items.size();
        for (ItemStack stack : items) {
            hash = 31 * hash + stack.getCount() * 7 + System.identityHashCode(stack.getItem());
        }
        return hash;
    }

    @Override
    public String toString() {
        return "ItemContainerContents" + items;
    }
}
