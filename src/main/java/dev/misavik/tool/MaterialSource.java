package dev.misavik.tool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Where placement material comes from: the player's inventory, then the backpacks of the
 * supported tools the player carries.
 */
public final class MaterialSource {
	private MaterialSource() {
	}

	/** Matching items in the inventory and in the backpacks of carried tools. */
	public static int count(Player player, ItemStack kind) {
		int count = 0;
		for(ItemStack stack : carried(player)) {
			if(matches(stack, kind))
				count += stack.getCount();
			else if(ToolStorage.isSupported(stack))
				count += ToolStorage.countOf(stack, kind);
		}
		return count;
	}

	/**
	 * Takes one matching item: from the given hand first, then the inventory, then a carried
	 * tool's backpack. Creative players are never charged, so for them this always succeeds.
	 */
	public static boolean consumeOne(ServerPlayer player, InteractionHand hand, ItemStack template) {
		if(player.isCreative())
			return true;
		ItemStack held = player.getItemInHand(hand);
		if(matches(held, template)) {
			held.shrink(1);
			return true;
		}
		List<ItemStack> carried = carried(player);
		for(ItemStack stack : carried) {
			if(matches(stack, template)) {
				stack.shrink(1);
				return true;
			}
		}
		// The backpacks come last, so loose items are used up before stored ones.
		for(ItemStack stack : carried)
			if(ToolStorage.isSupported(stack) && ToolStorage.extract(stack, template, 1) > 0)
				return true;
		return false;
	}

	private static boolean matches(ItemStack stack, ItemStack kind) {
		return !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, kind);
	}

	/** The live stacks of the inventory's main slots and the offhand. */
	private static List<ItemStack> carried(Player player) {
		List<ItemStack> stacks = new ArrayList<>(player.getInventory().getNonEquipmentItems());
		stacks.add(player.getOffhandItem());
		return stacks;
	}
}
