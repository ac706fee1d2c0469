package dev.misavik.tool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * How the held tool wears while mining, and whether it lasts the blocks asked of it.
 */
public final class ToolWear {
	private ToolWear() {
	}

	public enum Outlook {
		/** The tool lasts every wearing hit. */
		ENOUGH,
		/** The tool gives out part-way, by an exact count. */
		SHORT,
		/** The tool may give out part-way, but the count is not exact. */
		UNCERTAIN
	}

	/**
	 * One reading of the held tool against the hits asked of it: the outlook, how many hits
	 * it lasts and how many were needed.
	 */
	public record Forecast(Outlook outlook, int lasting, int needed) {
		/**
		 * A negative need is treated as zero.
		 */
		static Forecast enough(int needed) {
			return new Forecast(Outlook.ENOUGH, Math.max(0, needed), Math.max(0, needed));
		}
	}

	/**
	 * Whether mining the block wears the tool. Shears wear on everything except fire; other
	 * tools on any block that does not break instantly.
	 */
	public static boolean wears(ItemStack held, BlockState state, BlockGetter level, BlockPos pos) {
		if(held.getItem() instanceof ShearsItem)
			return !state.is(BlockTags.FIRE);
		return state.getDestroySpeed(level, pos) != 0.0F;
	}

	// The wear of one block, read from the tool component; zero without one.
	public static int perBlock(ItemStack tool) {
		Tool rules = tool.get(DataComponents.TOOL);
		// A negative wear reads as zero.
		return rules == null ? 0 : Math.max(0, rules.damagePerBlock());
	}

	/**
	 * How many of the needed wearing hits the held tool lasts, repairs included, and whether
	 * that count is exact.
	 */
	public static Forecast forecast(Player player, ItemStack held, int needed, int spared, boolean firstWears) {
		// Creative players and tools that take no damage always last.
		if(needed <= 0 || player.isCreative() || held.isEmpty() || !held.isDamageableItem())
			return Forecast.enough(needed);
		int per = perBlock(held);
		if(per <= 0)
			return Forecast.enough(needed);
		ToolRepair.Lasting lasting = ToolRepair.lasting(player, held, per, needed, firstWears, spared);
		// When repairs stretch the tool past every hit, that counts as enough whether or not the
		// count is exact.
		if(lasting.hits() >= needed)
			return Forecast.enough(needed);
		// An enchantment that alters item damage makes the wear random, so the count is not exact.
		boolean random = EnchantmentHelper.has(held, EnchantmentEffectComponents.ITEM_DAMAGE);
		// SHORT only when the simulation was exact and no enchantment makes the wear random.
		return new Forecast(!random && lasting.exact() ? Outlook.SHORT : Outlook.UNCERTAIN, lasting.hits(), needed);
	}

}
