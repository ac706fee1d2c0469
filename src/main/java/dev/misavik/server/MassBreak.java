/*
 * Breaks a block for a player by running the server's break sequence step by step. The sequence
 * fires the Fabric before and after events, calls playerWillDestroy, removeBlock and destroy,
 * wears the tool and calls playerDestroy, while DropCapture gathers the drops between begin and
 * end. Captured drops go into the inventory first, then into the held tool's storage, and anything
 * left is dropped at the player. canBreak filters targets, and hasRoomForMore with fits estimates
 * before a break whether a block's drops will still fit.
 */
package dev.misavik.server;

import dev.misavik.server.mining.MiningBreakOutcome;
import dev.misavik.server.protect.BlockAction;
import dev.misavik.server.protect.MisaVikProtection;
import dev.misavik.tool.ToolData;
import dev.misavik.tool.ToolRepair;
import dev.misavik.tool.ToolStorage;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Native block breaking through the vanilla server break sequence.
 *
 * <p>The state returned by {@code playerWillDestroy} is the state passed to destruction,
 * {@code mineBlock} and {@code playerDestroy}. Drops are captured at their normal source and then
 * delivered to the player's inventory or tool storage.
 */
public final class MassBreak {

    private MassBreak() {}

    /** Target rules shared by preview generation and execution. */
    public static boolean canBreak(ServerPlayer player, ServerLevel level, BlockPos pos,
                                   BlockState state, ItemStack tool) {
        // Air and liquid blocks are never targets.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock) return false;
        // A negative destroy speed marks an unbreakable block, so it is rejected before protection
        // or tool checks run.
        if (state.getDestroySpeed(level, pos) < 0.0F) return false;
        if (!MisaVikProtection.mayModify(player, level, pos, BlockAction.BREAK)) return false;
        return tool.canDestroyBlock(state, level, pos, player);
    }

    /**
     * Break one block with the vanilla break sequence, capturing its drops and delivering them to
     * the player.
     */
    public static MiningBreakOutcome breakBlock(ServerPlayer player, ServerLevel level, BlockPos pos,
                                                ItemStack tool, boolean bulk, boolean effect) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // When any BEFORE listener returns false, the CANCELED event fires and the block is left
        // untouched.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, blockEntity);
            return MiningBreakOutcome.CANCELLED;
        }

        // Recorded before mining so that toolBroke is true only when a tool that existed was used
        // up by this break, not when the hand was already empty.
        boolean hadTool = !tool.isEmpty();
        Block block = state.getBlock();
        boolean doDrops = !player.preventsBlockDrops();
        boolean removed;
        boolean toolBroke = false;
        // begin is paired with DropCapture.end in the finally block, so capture is closed even if
        // a step of the break sequence throws.
        if (doDrops) DropCapture.begin();
        List<ItemStack> drops;
        BlockState destroyedState;
        try {
            destroyedState = block.playerWillDestroy(level, pos, state, player);
            removed = level.removeBlock(pos, false);
            if (removed) block.destroy(level, pos, destroyedState);

            // The copy is taken before mineBlock damages the tool, so playerDestroy computes drops
            // with the tool as it was, even if this break destroys it.
            ItemStack destroyedWith = tool.copy();
            // Evaluated before mineBlock for the same reason: a tool that breaks on this block
            // still counts as correct.
            boolean correctTool = player.hasCorrectToolForDrops(destroyedState);
            // Creative players never wear their tool, so toolBroke stays false for them.
            if (!player.isCreative()) {
                tool.mineBlock(level, destroyedState, pos, player);
                toolBroke = hadTool && tool.isEmpty();
            }
            if (removed) {
                if (correctTool && doDrops) {
                    // Only this call produces drops, and only when the block really came out, the
                    // tool is correct and drops are allowed.
                    block.playerDestroy(level, player, pos, destroyedState, blockEntity, destroyedWith);
                }
            }
        } finally {
            drops = doDrops ? DropCapture.end() : List.of();
        }

        boolean overflowed = false;
        for (ItemStack drop : drops) {
            // Delivery looks up storage on the item now in the main hand rather than the tool
            // argument. The flag is ORed so that one overflowing drop marks the whole block.
            overflowed |= deliver(player, player.getMainHandItem(), drop, bulk);
        }
        // The effect event is sent only on request and only when removal succeeded.
        if (effect && removed) level.levelEvent(2001, pos, Block.getId(destroyedState));
        // AFTER fires even when removeBlock failed, and it receives the original state.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);

        // A broken tool returns before the repair hook runs.
        if (toolBroke) return MiningBreakOutcome.TOOL_BROKE;
        ToolRepair.afterUse(player, player.getMainHandItem());
        // Single breaks report BROKEN even if leftovers were dropped; OVERFLOWED is reserved for
        // bulk breaks.
        return bulk && overflowed ? MiningBreakOutcome.OVERFLOWED : MiningBreakOutcome.BROKEN;
    }

    /** Whether the player's inventory and tool storage can hold the drops of this block. */
    public static boolean hasRoomForMore(ServerPlayer player, ServerLevel level, BlockPos pos,
                                         BlockState state, ItemStack tool) {
        return fits(LootEnvelope.of(player, level, pos, state, tool), player.getInventory(), tool);
    }

    /**
     * A null envelope is treated as not fitting. Two cheap slot-count checks run first, before the
     * per-item merge calculation.
     */
    static boolean fits(@Nullable LootEnvelope envelope, Inventory inventory, ItemStack tool) {
        if (envelope == null) return false;
        int emptyInInventory = empty(inventory.getNonEquipmentItems());
        // Fits at once when each drop stack can take its own empty inventory slot.
        if (envelope.stacks() <= emptyInInventory) return true;

        List<ItemStack> storage = ToolStorage.isSupported(tool)
                ? ToolStorage.read(tool) : List.of();
        int queuedStorage = ToolStorage.isSupported(tool)
                ? ToolData.overflow(tool).size() : 0;
        // Overflow entries already queued for the tool reserve storage slots. A negative result is
        // clamped to zero below.
        int emptyBackpack = empty(storage) - queuedStorage;
        int emptySlots = emptyInInventory + Math.max(0, emptyBackpack);
        if (envelope.stacks() <= emptySlots) return true;

        // Stacks counted as opaque each need a whole slot of their own, with no merging.
        long slotsNeeded = envelope.opaque();
        for (Map.Entry<Item, Integer> entry : envelope.counts().entrySet()) {
            ItemStack item = new ItemStack(entry.getKey());
            // Room in partial stacks counts from the offhand and the main slots. Storage merge
            // room counts only when the inventory has no empty slot left.
            int merge = roomFor(item, inventory.getItem(Inventory.SLOT_OFFHAND))
                    + roomFor(item, inventory.getNonEquipmentItems())
                    + (emptyInInventory == 0 ? roomFor(item, storage) : 0);
            // Example: 150 of one item with 20 merge room and a 64 slot size needs ceilDiv(130,
            // 64) = 3 slots.
            slotsNeeded += Math.ceilDiv(Math.max(0, entry.getValue() - merge), slotSize(item));
        }
        return slotsNeeded <= emptySlots;
    }

    private static int empty(List<ItemStack> stacks) {
        int count = 0;
        for (ItemStack stack : stacks) if (stack.isEmpty()) count++;
        return count;
    }

    private static int roomFor(ItemStack item, List<ItemStack> stacks) {
        int room = 0;
        for (ItemStack stack : stacks) room += roomFor(item, stack);
        return room;
    }

    private static int roomFor(ItemStack item, ItemStack stack) {
        // Empty or unstackable stacks, or stacks whose item or components differ, offer no room.
        if (stack.isEmpty() || !stack.isStackable()
                || !ItemStack.isSameItemSameComponents(stack, item)) return 0;
        return Math.max(0, slotSize(stack) - stack.getCount());
    }

    /** Stack size per slot, capped at 99. */
    private static int slotSize(ItemStack stack) {
        // A maximum stack size of 99 or more counts as 99.
        return Math.min(99, stack.getMaxStackSize());
    }

    /**
     * Delivers without the bulk flag, so leftovers are dropped silently and the overflow result is
     * discarded.
     */
    public static void deliverAll(ServerPlayer player, ItemStack tool, List<ItemStack> drops) {
        for (ItemStack drop : drops) deliver(player, tool, drop, false);
    }

    /**
     * Returns true when part of the drop had to be thrown at the player's feet.
     */
    private static boolean deliver(ServerPlayer player, ItemStack tool, ItemStack drop, boolean bulk) {
        // The drop is copied so the caller's stack is not shrunk by Inventory.add.
        ItemStack remaining = drop.copy();
        player.getInventory().add(remaining);
        // Storage is tried only for the part the inventory could not take. insert returns what
        // still did not fit.
        if (!remaining.isEmpty() && ToolStorage.isSupported(tool)) {
            remaining = ToolStorage.insert(tool, remaining);
        }
        if (remaining.isEmpty()) return false;
        player.drop(remaining, false);
        // Only bulk breaks show the overflow message; the items are dropped either way.
        if (bulk) {
            player.sendOverlayMessage(Component.translatable("misavik.message.storage_overflow")
                    .withStyle(ChatFormatting.YELLOW));
        }
        return true;
    }
}
