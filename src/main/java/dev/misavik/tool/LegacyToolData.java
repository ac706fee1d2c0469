package dev.misavik.tool;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import dev.misavik.MisaVik;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentPatch;

import org.jetbrains.annotations.Nullable;

/**
 * Reads tools written before the backpack became one plain container.
 *
 * <p>Older MisaVik kept the repair material and the backpack in separate
 * component fields. Those fields are rewritten into the container the first
 * time their tool is decoded.
 */
public final class LegacyToolData {
    /**
     * These are the keys of the old component fields, which are removed once rewritten.
     */
    static final String BACKPACK = "misavik:backpack";
    static final String REPAIR_MATERIAL = "misavik:repair_material";

    private static final String CONTAINER = "minecraft:container";
    private static final String CUSTOM_DATA = "minecraft:custom_data";
    private static final String CONTAINER_SHORT = "container";
    private static final String CUSTOM_DATA_SHORT = "custom_data";

    private LegacyToolData() {
    }

    public static Codec<DataComponentPatch> upgrading(Codec<DataComponentPatch> codec) {
        // Only decoding is wrapped, and the encoder is the plain codec, so writing never produces
        // legacy fields.
        return Codec.of(codec, new Decoder<DataComponentPatch>() {
            @Override
            public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, upgrade(ops, input));
            }

            @Override
            public String toString() {
                return "MisaVikLegacyUpgrade[" + codec + "]";
            }
        });
    }

    /**
     * The patch with its legacy fields rewritten to the container. Data that is
     * not a map, or a patch that carries no legacy field, comes back untouched.
     */
    public static <T> T upgrade(DynamicOps<T> ops, T input) {
        Optional<MapLike<T>> found = ops.getMap(input).result();
        if (found.isEmpty()) {
            return input;
        }
        MapLike<T> map = found.get();
        T backpack = map.get(BACKPACK);
        T repair = map.get(REPAIR_MATERIAL);
        // A "!" key is a removal marker in a component patch. A patch holding only such markers is
        // still rewritten so the markers are dropped.
        if (backpack == null && repair == null
                && map.get("!" + BACKPACK) == null && map.get("!" + REPAIR_MATERIAL) == null) {
            return input;
        }
        Map<Integer, T> slots = new TreeMap<>();
        // The full key wins over the short one, and both are dropped from the output by
        // isRewritten.
        T existing = map.get(CONTAINER) != null ? map.get(CONTAINER) : map.get(CONTAINER_SHORT);
        if (existing != null) {
            for (T entry : list(ops, existing)) {
                int slot = slot(ops, entry);
                T item = ops.get(entry, "item").result().orElse(null);
                // Entries outside 0..255 or without an item are dropped. For a duplicate slot,
                // putIfAbsent keeps the first entry.
                if (slot >= 0 && slot < ToolData.MAX_SLOTS && item != null) {
                    slots.putIfAbsent(slot, item);
                }
            }
        }
        List<T> parked = new ArrayList<>();
        // The repair material is placed before the backpack, so it claims slot 0 when that slot is
        // free.
        if (repair != null) {
            place(slots, ToolData.REPAIR_SLOT, repair, parked);
        }
        if (backpack != null) {
            for (T entry : list(ops, backpack)) {
                int slot = slot(ops, entry);
                T item = ops.get(entry, "item").result().orElse(null);
                if (slot >= 0 && item != null) {
                    // Backpack slot n becomes container slot n + 1, so legacy slot 0 goes to 1 and
                    // slot 161 goes to 162.
                    place(slots, ToolData.STORAGE_OFFSET + slot, item, parked);
                }
            }
        }
        // The LinkedHashMap keeps the untouched components in their original order.
        Map<T, T> upgraded = new LinkedHashMap<>();
        map.entries().forEach(entry -> {
            // A non-string key reads as "", which isRewritten does not match, so the entry is
            // kept.
            String key = ops.getStringValue(entry.getFirst()).result().orElse("");
            if (!isRewritten(key)) {
                upgraded.put(entry.getFirst(), entry.getSecond());
            }
        });
        // With no valid slot, no container is written, and any existing container was already
        // dropped above.
        if (!slots.isEmpty()) {
            List<T> container = new ArrayList<>(slots.size());
            slots.forEach((slot, item) -> container.add(ops.createMap(Map.of(
                    ops.createString("slot"), ops.createInt(slot),
                    ops.createString("item"), item))));
            // The container is always written under the full key, even when it was read from the
            // short one.
            upgraded.put(ops.createString(CONTAINER), ops.createList(container.stream()));
        }
        if (!parked.isEmpty()) {
            park(ops, map, upgraded, parked);
        }
        return ops.createMap(upgraded);
    }

    private static boolean isRewritten(String key) {
        return key.equals(BACKPACK) || key.equals(REPAIR_MATERIAL)
                || key.equals("!" + BACKPACK) || key.equals("!" + REPAIR_MATERIAL)
                || key.equals(CONTAINER) || key.equals(CONTAINER_SHORT);
    }

    /**
     * A tool written by a mix of old builds can hold several items for one slot.
     * The first free slot from the wanted one up to {@link ToolData#SIZE} wins;
     * then a free storage slot before it, then a slot past the backpack up to
     * {@link ToolData#MAX_SLOTS}. An item with no free slot at all is parked.
     */
    private static <T> void place(Map<Integer, T> slots, int wanted, T item, List<T> parked) {
        // Wanted 5 taken: slots 6..162 are tried, then 1..4, then 163..255. Wanted 200: nothing
        // here, then 1..162, then 200..255, then 163..199.
        int slot = free(slots, wanted, ToolData.SIZE);
        if (slot < 0) {
            // When the wanted slot is 0 this range is empty, because step one already scanned the
            // whole backpack.
            slot = free(slots, ToolData.STORAGE_OFFSET, Math.min(wanted, ToolData.SIZE));
        }
        if (slot < 0) {
            slot = free(slots, Math.max(wanted, ToolData.SIZE), ToolData.MAX_SLOTS);
        }
        if (slot < 0) {
            slot = free(slots, ToolData.SIZE, Math.min(wanted, ToolData.MAX_SLOTS));
        }
        if (slot >= 0) {
            slots.put(slot, item);
        } else {
            parked.add(item);
        }
    }

    /**
     * Returns -1 when from >= to. A negative from starts at 0.
     */
    private static <T> int free(Map<Integer, T> slots, int from, int to) {
        for (int slot = Math.max(from, 0); slot < to; slot++) {
            if (!slots.containsKey(slot)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Keeps items that have no container slot in the tool's custom data until
     * the backpack opens or the tool breaks. When the existing custom data is
     * not a map, the items are logged and not kept.
     */
    private static <T> void park(DynamicOps<T> ops, MapLike<T> map, Map<T, T> upgraded, List<T> parked) {
        T customKey = ops.createString(CUSTOM_DATA);
        T shortKey = ops.createString(CUSTOM_DATA_SHORT);
        // The full key wins over the short one, matching how the container is read.
        T existing = map.get(CUSTOM_DATA) != null ? map.get(CUSTOM_DATA) : map.get(CUSTOM_DATA_SHORT);
        Map<T, T> data = new LinkedHashMap<>();
        if (existing != null) {
            Optional<MapLike<T>> fields = ops.getMap(existing).result();
            if (fields.isEmpty()) {
                MisaVik.LOGGER.error("[MisaVik] {} legacy backpack item(s) found no container slot and the tool's custom data is no map; they are not kept: {}",
                        parked.size(), parked);
                // upgraded is left without the parked items, so they are gone from the tool.
                return;
            }
            fields.get().entries().forEach(entry -> data.put(entry.getFirst(), entry.getSecond()));
        }
        T key = ops.createString(ToolData.PARKED);
        List<T> all = new ArrayList<>();
        // Items parked by an earlier upgrade are kept ahead of the new ones.
        T before = data.get(key);
        if (before != null) {
            all.addAll(list(ops, before));
        }
        all.addAll(parked);
        data.put(key, ops.createList(all.stream()));
        // The short key and the removal markers are removed so the patch carries custom data once,
        // under the full key, with no marker removing it.
        upgraded.remove(shortKey);
        upgraded.remove(ops.createString("!" + CUSTOM_DATA));
        upgraded.remove(ops.createString("!" + CUSTOM_DATA_SHORT));
        upgraded.put(customKey, ops.createMap(data));
        MisaVik.LOGGER.warn("[MisaVik] {} legacy backpack item(s) found no container slot; parked in {} under {} until the backpack opens or the tool breaks",
                parked.size(), CUSTOM_DATA, ToolData.PARKED);
    }

    private static <T> List<T> list(DynamicOps<T> ops, T value) {
        // A value that is not a list reads as empty, so its entries are skipped.
        return ops.getStream(value).result().map(Stream::toList).orElse(List.of());
    }

    private static <T> int slot(DynamicOps<T> ops, @Nullable T entry) {
        if (entry == null) {
            return -1;
        }
        // A missing or non-numeric slot gives -1, which every caller refuses. A fractional value
        // truncates, so 3.7 becomes 3.
        return ops.get(entry, "slot").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(-1);
    }
}
