/*
 * Keeps an item's default components, stack size and one repair item. Unlike Minecraft, which
 * holds the stack size and repair items as components, this stub keeps both in plain fields, so
 * they never show up in components() or in a stack's patch.
 */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's item: default components, stack size and repair material. */
public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;
    @Nullable
    private final Item repairMaterial;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.maxStackSize = properties.maxStackSize;
        this.repairMaterial = properties.repairMaterial;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The default components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public boolean isValidRepairItem(ItemStack material) {
        return repairMaterial != null && material.is(repairMaterial);
    }

    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player) {
        return true;
    }

    /** Wears the stack by the tool component's damage per block on blocks that do not break instantly. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, Player miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) {
            return false;
        }
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner);
        }
        return true;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** Item settings: stack size, durability, components and repair material. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private int maxStackSize = 64;
        @Nullable
        private Item repairMaterial;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int max) {
            components.put(DataComponents.MAX_DAMAGE, max);
            components.put(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties repairable(Item material) {
            repairMaterial = material;
            return this;
        }
    }

    /** Stand-in for the context a tooltip is built in (read by tooltip listeners). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
