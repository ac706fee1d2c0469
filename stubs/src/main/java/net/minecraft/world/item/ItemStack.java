/*
 * Keeps a stack's components in a plain map seeded from the item's defaults. getComponentsPatch
 * rebuilds the patch by comparing that map with those defaults, and the codec writes and reads the
 * id, the count and that patch.
 */
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's item stack: an item, a count and a map of data components (the item's
 * defaults plus changes). Serialized as {@code {id, count, components}} with the components as a patch
 * against the item's defaults.
 */
public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Item must not be minecraft:air");
            }
            Map<T, T> out = new LinkedHashMap<>();
            out.put(ops.createString("id"), ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item))));
            out.put(ops.createString("count"), ops.createInt(stack.count));
            DataComponentPatch patch = stack.getComponentsPatch();
            if (!patch.isEmpty()) {
                DataResult<T> components = DataComponentPatch.CODEC.encodeStart(ops, patch);
                if (components.isError()) {
                    return components;
                }
                out.put(ops.createString("components"), components.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> read = ops.getMap(input);
            if (read.isError()) {
                return DataResult.error(() -> "Not a map: " + input);
            }
            MapLike<T> map = read.getOrThrow();
            T idValue = map.get("id");
            String id = idValue == null ? "" : ops.getStringValue(idValue).result().orElse("");
            Identifier key = Identifier.tryParse(id);
            // Reading Items.AIR registers the items before the first lookup.
            Item item = key == null || Items.AIR == null ? null : BuiltInRegistries.ITEM.getValue(key);
            if (item == null || item == Items.AIR) {
                return DataResult.error(() -> "Unknown or empty item: " + id);
            }
            T countValue = map.get("count");
            int count = countValue == null ? 1 : ops.getNumberValue(countValue).result().map(Number::intValue).orElse(0);
            if (count < 1 || count > 99) {
                return DataResult.error(() -> "Count " + count + " outside of range [1:99]");
            }
            ItemStack stack = new ItemStack(item, count);
            T components = map.get("components");
            if (components != null) {
                DataResult<DataComponentPatch> patch = DataComponentPatch.CODEC.parse(ops, components);
                if (patch.isError()) {
                    return DataResult.error(() -> patch.error().get().message());
                }
                stack.applyComponents(patch.getOrThrow());
            }
            return DataResult.success(Pair.of(stack, ops.empty()));
        }
    });

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item == null ? Map.of() : this.item.components());
    }

    @Override
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    /**
     * Unlike Minecraft, where the stack size limit is a component that a stack can override, this
     * stub always returns the item's default.
     */
    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // Components

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** The differences from the item's default components. */
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        if (isEmpty()) {
            return builder.build();
        }
        Map<DataComponentType<?>, Object> prototype = item.components();
        for (DataComponentType<?> type : prototype.keySet()) {
            if (!components.containsKey(type)) {
                builder.remove(type);
            }
        }
        components.forEach((type, value) -> {
            if (!Objects.equals(prototype.get(type), value)) {
                setUnchecked(builder, type, value);
            }
        });
        return builder.build();
    }

    public void applyComponents(DataComponentPatch patch) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> change : patch.entrySet()) {
            if (change.getValue().isPresent()) {
                components.put(change.getKey(), change.getValue().get());
            } else {
                components.remove(change.getKey());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(DataComponentPatch.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    // Durability

    public boolean isDamageableItem() {
        // Unlike Minecraft, where an unbreakable component makes an item not damageable, only max
        // damage and damage count here.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    /** Wears the stack; creative players take no wear; a worn-out stack loses one item. */
    public void hurtAndBreak(int amount, @Nullable LivingEntity owner) {
        // Unlike Minecraft, wear is applied without checking for a server level and is not reduced
        // by enchantments.
        if (!isDamageableItem() || amount <= 0 || owner instanceof Player player && player.isCreative()) {
            return;
        }
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public boolean isValidRepairItem(ItemStack material) {
        return !isEmpty() && item.isValidRepairItem(material);
    }

    // Mining

    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool == null ? 1.0F : tool.getMiningSpeed(state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public boolean canDestroyBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return isEmpty() || item.canDestroyBlock(this, state, level, pos, player);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        if (!isEmpty()) {
            item.mineBlock(this, level, state, pos, player);
        }
    }

    /**
     * Unlike Minecraft, a custom name or item name component on the stack is ignored, so the
     * item's translated name is always returned.
     */
    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    /** The name, a preview of up to five stored stacks, then what tooltip listeners add (Fabric's hook). */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Unlike Minecraft, only the name and the container preview are built here, and the
        // advanced flag only reaches the listeners, so no id or durability line appears.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        ItemContainerContents contents = get(DataComponents.CONTAINER);
        if (contents != null) {
            List<ItemStack> stored = contents.nonEmptyItemCopyStream().toList();
            stored.stream().limit(5).forEach(stack ->
                    lines.add(Component.translatable("item.container.item_count", stack.getHoverName(), stack.getCount())));
            if (stored.size() > 5) {
                lines.add(Component.translatable("item.container.more_items", stored.size() - 5));
            }
        }
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
