package dev.misavik.tool;

import dev.misavik.MisaVikText;
import dev.misavik.config.MisaVikConfig;
import dev.misavik.selection.BlockBox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Access rules for the tool's backpack.
 */
public final class ToolStorage {
	private ToolStorage() {
	}

	/** A non-empty, damageable stack with the tool component. */
	public static boolean isSupported(ItemStack stack) {
		return !stack.isEmpty() && stack.has(DataComponents.TOOL) && stack.isDamageableItem();
	}

	public static NonNullList<ItemStack> read(ItemStack tool) {
		return ToolData.storage(tool);
	}

	public static void write(ItemStack tool, List<ItemStack> items) {
		ToolData.writeStorage(tool, items);
	}

	/** Filled slots first, then by item id namespace and path. */
	public static final Comparator<ItemStack> ORDER = Comparator
			.comparing(ItemStack::isEmpty)
			.thenComparing(stack -> itemId(stack).getNamespace())
			.thenComparing(stack -> itemId(stack).getPath());

	/** The registry id rather than the display name, so the order does not depend on the language. */
	private static Identifier itemId(ItemStack stack) {
		return BuiltInRegistries.ITEM.getKey(stack.getItem());
	}

	/** Sorts the backpack; reports whether anything changed. */
	public static boolean sort(ItemStack tool) {
		// A tool without a backpack is left untouched, so no container is created for it.
		if(ToolData.contents(tool) == null)
			return false;
		NonNullList<ItemStack> items = read(tool);
		if(!sort(items))
			return false;
		write(tool, items);
		return true;
	}

	public static boolean sort(List<ItemStack> items) {
		// An already sorted list is left alone, so the tool is not rewritten.
		if(isSorted(items))
			return false;
		// List.sort is stable, so stacks with the same id keep their relative order.
		items.sort(ORDER);
		return true;
	}

	private static boolean isSorted(List<ItemStack> items) {
		for(int i = 1; i < items.size(); ++i)
			if(ORDER.compare(items.get(i - 1), items.get(i)) > 0)
				return false;
		return true;
	}

	/**
	 * Gathers the stacks at the front without joining any two. Reports whether anything
	 * moved, so the caller can skip the rewrite when it did not.
	 */
	public static boolean compact(ItemStack tool) {
		// A tool that holds nothing has no backpack; rewriting its components would create one.
		if(ToolData.contents(tool) == null)
			return false;
		NonNullList<ItemStack> items = read(tool);
		if(!compact(items))
			return false;
		write(tool, items);
		return true;
	}

	public static boolean compact(List<ItemStack> items) {
		// open is the next slot to fill. Stacks keep their order and are never merged.
		int open = 0;
		boolean moved = false;
		for(int i = 0; i < items.size(); ++i) {
			ItemStack stack = items.get(i);
			if(stack.isEmpty())
				continue;
			if(i != open) {
				// open is always below i here, so filling it before clearing i loses nothing.
				items.set(open, stack);
				items.set(i, ItemStack.EMPTY);
				moved = true;
			}
			++open;
		}
		return moved;
	}

	/** The number of matching items in the backpack, the kept repair material left out. */
	public static int countOf(ItemStack tool, ItemStack kind) {
		ItemContainerContents contents = ToolData.contents(tool);
		if(contents == null)
			return 0;
		int count = 0;
		// Every stored stack, the repair material included, is counted first.
		for(ItemStack stack : contents.nonEmptyItemCopyStream().toList())
			if(ItemStack.isSameItemSameComponents(stack, kind))
				count += stack.getCount();
		// The repair material is stored in the contents too and is not counted as stock.
		ItemStack repair = contents.copyOne();
		// copyOne gives the first stored stack. It is taken to be the repair material and
		// subtracted again.
		if(!repair.isEmpty() && ItemStack.isSameItemSameComponents(repair, kind))
			count -= repair.getCount();
		return count;
	}

	/** The slots holding anything, the repair material not counted. */
	public static int usedSlots(ItemStack tool) {
		ItemContainerContents contents = ToolData.contents(tool);
		if(contents == null)
			return 0;
		int slots = (int) contents.nonEmptyItemCopyStream().count();
		// The repair material is stored in the contents but takes no backpack slot.
		return contents.copyOne().isEmpty() ? slots : slots - 1;
	}

	/** Whether every backpack slot is in use. */
	public static boolean everySlotTaken(ItemStack tool) {
		return usedSlots(tool) >= MisaVikConfig.BACKPACK_SLOTS;
	}

	/**
	 * Whether mining more than a single block is refused because the supported tool's
	 * backpack has no free slot left.
	 */
	public static boolean refusesBulkMining(ItemStack tool, BlockBox toBreak) {
		// Single-block mining is never refused. The volume test comes first, so a lone block skips
		// reading the contents.
		return toBreak.volume() > 1 && isSupported(tool) && everySlotTaken(tool);
	}

	/** Stows what fits and returns the remainder, so the caller decides what overflow means. */
	public static ItemStack insert(ItemStack tool, ItemStack remainder) {
		if(remainder.isEmpty())
			return ItemStack.EMPTY;
		NonNullList<ItemStack> items = read(tool);
		// Copied so the caller's stack is never shrunk.
		remainder = remainder.copy();
		boolean changed = false;
		// The first pass tops up matching stacks, so new slots are taken only for what is left.
		for(int i = 0; i < items.size() && !remainder.isEmpty(); ++i) {
			ItemStack slot = items.get(i);
			if(slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, remainder))
				continue;
			int grow = Math.min(slot.getMaxStackSize() - slot.getCount(), remainder.getCount());
			if(grow > 0) {
				slot.grow(grow);
				remainder.shrink(grow);
				changed = true;
			}
		}
		for(int i = 0; i < items.size() && !remainder.isEmpty(); ++i) {
			if(!items.get(i).isEmpty())
				continue;
			// A large remainder is split into full stacks across the empty slots.
			int take = Math.min(remainder.getMaxStackSize(), remainder.getCount());
			items.set(i, remainder.copyWithCount(take));
			remainder.shrink(take);
			changed = true;
		}
		// Nothing is written when no slot changed, as when the backpack is full.
		if(changed)
			write(tool, items);
		return remainder;
	}

	/** Takes up to the limit of matching items from the backpack and then its overflow; returns how many were taken. */
	public static int extract(ItemStack tool, ItemStack kind, int limit) {
		if(limit <= 0)
			return 0;
		NonNullList<ItemStack> items = read(tool);
		// Copied into a list that can be edited before it is written back.
		List<ItemStack> overflow = new ArrayList<>(ToolData.overflow(tool));
		int taken = take(items, kind, limit);
		// The backpack is drained before the overflow, which gets only what the limit still
		// allows.
		taken += take(overflow, kind, limit - taken);
		if(taken > 0) {
			// Closes the gaps left by emptied slots. The repair material is written back
			// unchanged.
			compact(items);
			ToolData.write(tool, ToolData.repairMaterial(tool), items, overflow);
		}
		return taken;
	}

	private static int take(List<ItemStack> slots, ItemStack kind, int target) {
		int taken = 0;
		for(int i = 0; i < slots.size() && taken < target; ++i) {
			ItemStack slot = slots.get(i);
			if(slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, kind))
				continue;
			int take = Math.min(slot.getCount(), target - taken);
			slot.shrink(take);
			taken += take;
			if(slot.isEmpty())
				slots.set(i, ItemStack.EMPTY);
		}
		return taken;
	}

	/**
	 * Removes everything the tool holds and gives it to the player, dropping what does not
	 * fit in the inventory. The container component is removed from the tool.
	 */
	public static void spill(ServerPlayer player, ItemStack tool) {
		// A tool with neither a container nor parked items has nothing to spill.
		if(ToolData.contents(tool) == null && ToolData.parkedCount(tool) == 0)
			return;
		List<ItemStack> contents = new ArrayList<>();
		for(ItemStack stack : read(tool))
			if(!stack.isEmpty())
				contents.add(stack);
		// The overflow and the repair material come out with the rest.
		contents.addAll(ToolData.overflow(tool));
		ItemStack repairMaterial = ToolData.repairMaterial(tool);
		if(!repairMaterial.isEmpty())
			contents.add(repairMaterial);
		// The backpack, overflow and repair material are all gathered before the container
		// component goes.
		tool.remove(DataComponents.CONTAINER);
		// The parked items belong to the backpack as well.
		contents.addAll(ToolData.takeParked(tool, player.registryAccess()));
		for(ItemStack stack : contents) {
			// Inventory.add shrinks the stack it is given, so a copy is passed and whatever it
			// leaves is dropped.
			ItemStack leftover = stack.copy();
			player.getInventory().add(leftover);
			if(!leftover.isEmpty())
				player.drop(leftover, false);
		}
		// The count in the message is of stacks, not items.
		if(!contents.isEmpty())
			player.sendSystemMessage(MisaVikText.translatable("misavik.message.backpack_spilled", contents.size())
					.withStyle(ChatFormatting.YELLOW));
	}

	/** Whether every slot holds a full stack. */
	public static boolean isFull(ItemStack tool) {
		NonNullList<ItemStack> items = read(tool);
		// An empty slot list counts as full.
		for(ItemStack stack : items)
			if(stack.isEmpty() || stack.getCount() < stack.getMaxStackSize())
				return false;
		return true;
	}

	/** Whether the stack can be pushed into the backpack without forcing anything out. */
	public static boolean canAccept(ItemStack tool, ItemStack stack) {
		if(stack.isEmpty())
			return true;
		// True at the first free slot or partly filled match, even when less than the whole stack
		// would fit. An empty slot list accepts nothing.
		for(ItemStack slot : read(tool)) {
			if(slot.isEmpty())
				return true;
			if(ItemStack.isSameItemSameComponents(slot, stack)
					&& slot.getCount() < slot.getMaxStackSize())
				return true;
		}
		return false;
	}
}
