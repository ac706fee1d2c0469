package dev.misavik.tool;

import dev.misavik.config.MisaVikConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Repair of a tool with the material kept in its backpack, paid for in material and
 * experience.
 */
public final class ToolRepair {
	private ToolRepair() {
	}

	public static ItemStack getMaterial(ItemStack tool) {
		return ToolData.repairMaterial(tool);
	}

	public static void setMaterial(ItemStack tool, ItemStack material) {
		ToolData.writeRepairMaterial(tool, material);
	}

	/** Repairs the tool once its remaining durability has fallen to the configured trigger fraction. */
	public static void afterUse(ServerPlayer player, ItemStack tool) {
		if (tool.isEmpty() || !tool.isDamageableItem())
			return;
		int max = tool.getMaxDamage();
		int remaining = max - tool.getDamageValue();
		if (!dueForRepair(max, remaining))
			return;
		repair(player, tool);
	}

	static boolean dueForRepair(int max, int remaining) {
		// Compared in floating point. With a max of 250 and a fraction of 0.1, the tool is due
		// once 25 or less remains.
		return remaining <= max * MisaVikConfig.get().repairTriggerFraction;
	}

	/**
	 * Repairs as far as the kept material and the player's experience allow and returns the
	 * durability restored; nothing is paid when nothing is restored.
	 */
	public static int repair(ServerPlayer player, ItemStack tool) {
		if (tool.isEmpty() || !tool.isDamageableItem() || !tool.isDamaged())
			return 0;
		// Works on a copy, so the kept material only changes through setMaterial below, after the
		// plan is settled.
		ItemStack material = getMaterial(tool).copy();
		if (material.isEmpty() || !tool.isValidRepairItem(material))
			return 0;
		int damage = tool.getDamageValue();
		Repair r = plan(tool.getMaxDamage(), damage, material.getCount(), player.isCreative(),
				player.experienceLevel, player.experienceProgress);
		// When nothing is restored, nothing is paid, no sound plays and the kept material is not
		// rewritten.
		if (r.restored() <= 0)
			return 0;
		if (!player.isCreative())
			player.giveExperiencePoints(-r.points());
		material.shrink(r.material());
		tool.setDamageValue(damage - r.restored());
		setMaterial(tool, material);
		player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.4F, 1.6F);
		return r.restored();
	}

	// What one repair costs: the durability restored, the material units spent for it
	// (rounded up) and the experience points paid for it (rounded up, and nothing in creative).
	record Repair(int restored, int material, int points) {
		static final Repair NONE = new Repair(0, 0, 0);
	}

	static Repair plan(int max, int damage, int material, boolean creative, int level, float progress) {
		if (damage <= 0 || material <= 0)
			return Repair.NONE;
		MisaVikConfig cfg = MisaVikConfig.get();
		// Durability that one unit of material restores, never below 1. A max of 1561 at 0.25
		// gives round(390.25) = 390.
		int unit = Math.max(1, (int) Math.round(max * cfg.repairPercentPerMaterial));
		int perPoint = Math.max(1, cfg.repairDurabilityPerXp);
		int byMaterial = material * unit;
		// Points needed for what the material can fix, rounded up so a partial point still counts.
		// 400 durability at 3 per point wants 134.
		int wanted = Math.ceilDiv(Math.min(damage, byMaterial), perPoint);
		int byExperience = creative ? Integer.MAX_VALUE
				: Math.min(Integer.MAX_VALUE / perPoint, spendablePoints(level, progress, wanted)) * perPoint;
		int restored = Math.min(damage, Math.min(byMaterial, byExperience));
		if (restored <= 0)
			return Repair.NONE;
		// Both costs round up, so restoring 400 at 390 per unit spends 2 units.
		return new Repair(restored, ceilDiv(restored, unit), creative ? 0 : ceilDiv(restored, perPoint));
	}

	/**
	 * How many wearing hits the tool survives, counting the repairs made along the way.
	 * When spared hits make the outcome depend on their order, the count stops early as an
	 * estimate and {@code exact} is false.
	 */
	public record Lasting(int hits, boolean exact) {
	}

	public static Lasting lasting(Player player, ItemStack tool, int per, int hits, boolean firstWears, int spared) {
		ItemStack material = getMaterial(tool);
		int usable = material.isEmpty() || !tool.isValidRepairItem(material) ? 0 : material.getCount();
		return lasting(tool.getMaxDamage(), tool.getDamageValue(), usable, player.experienceLevel,
				player.experienceProgress, per, hits, firstWears, spared);
	}

	static Lasting lasting(int max, int damage, int material, int level, float progress, int per, int hits, boolean firstWears, int spared) {
		if (per <= 0 || hits <= 0)
			return new Lasting(Math.max(0, hits), true);
		// With firstWears false, one spared hit is already modelled by skipping the opening wear.
		// Any further spared hits make the timing of repairs uncertain.
		boolean approximate = spared > (firstWears ? 0 : 1);
		int remaining = max - damage;
		boolean spare = !firstWears;
		// Each pass wears once, unless the spare is being used. It stops when the tool breaks or
		// the hits run out, and otherwise tries the repair the real tool would get.
		for (int done = 0; ; ) {
			if (!spare) {
				remaining -= per;
				// A hit that takes durability to zero or below breaks the tool and is not counted.
				if (remaining <= 0)
					return new Lasting(done, true);
				if (++done >= hits)
					return new Lasting(hits, true);
			}
			spare = false;
			if (remaining >= max || !dueForRepair(max, remaining))
				continue;
			// Simulated as a survival player. The material and experience spent carry into later
			// passes.
			Repair r = plan(max, max - remaining, material, false, level, progress);
			if (r.restored() <= 0)
				return new Lasting(withoutRepair(done, remaining, per, hits), true);
			remaining += r.restored();
			material -= r.material();
			Experience after = afterPaying(level, progress, r.points());
			level = after.level();
			progress = after.progress();
			// If another repair would already be due right after this one, spared hits could shift
			// when it lands, so the count stops here as an estimate.
			if (approximate && remaining < max && dueForRepair(max, remaining)
					&& plan(max, max - remaining, material, false, level, progress).restored() > 0)
				return new Lasting(withoutRepair(done, remaining, per, hits), false);
		}
	}

	// Hits survived on the remaining durability alone, capped at the hits asked for
	private static int withoutRepair(int done, int remaining, int per, int hits) {
		// Counts the hits that leave at least 1 durability: 10 remaining at 3 per hit gives 3. The
		// sum is taken in long so it cannot overflow before the cap.
		return (int) Math.min(hits, done + (long) (remaining - 1) / per);
	}

	record Experience(int level, float progress) {
	}

	static Experience afterPaying(int level, float progress, int points) {
		progress += (float) -points / xpNeededForNextLevel(level);
		// Borrows from lower levels while progress is negative. Level 1 at 0.5 paying 6 is 1.5
		// points short of level 1, so the result is 1 - 1.5/7 ≈ 0.786 of level 0.
		while (progress < 0.0F) {
			float into = progress * xpNeededForNextLevel(level);
			// Debt past level 0 leaves level 0 with no progress.
			if (level <= 0)
				return new Experience(0, 0.0F);
			progress = 1.0F + into / xpNeededForNextLevel(--level);
		}
		// Carries surplus progress upward, rescaling it to each new level's cost.
		while (progress >= 1.0F) {
			progress = (progress - 1.0F) * xpNeededForNextLevel(level);
			++level;
			progress /= xpNeededForNextLevel(level);
		}
		return new Experience(level, progress);
	}

	/**
	 * Meant for a value of zero or more and a positive divisor, which is what the callers pass.
	 */
	private static int ceilDiv(int value, int by) {
		return (value + by - 1) / by;
	}

	public static int spendablePoints(Player player) {
		return spendablePoints(player.experienceLevel, player.experienceProgress, Integer.MAX_VALUE);
	}

	static int spendablePoints(int level, float progress) {
		return spendablePoints(level, progress, Integer.MAX_VALUE);
	}

	// The largest payment up to the cap that the experience covers: starts from the
	// estimated total and steps down by the shortfall until the payment is covered.
	static int spendablePoints(int level, float progress, int cap) {
		if (level < 0 || cap <= 0)
			return 0;
		long total = pointsBelow(level);
		// A level whose total already fills an int can cover any cap.
		if (total >= Integer.MAX_VALUE)
			return cap;
		// Rounded up so the estimate starts at or above what is really held. The loop below walks
		// it down.
		total += (long) Math.ceil((double) Math.clamp(progress, 0.0F, 1.0F) * xpNeededForNextLevel(level));
		total = Math.min(total, Integer.MAX_VALUE);
		for (long payable = Math.min(cap, total); payable > 0L; ) {
			double shortfall = shortfall(level, progress, (int) payable);
			if (shortfall <= 0.0)
				return (int) payable;
			// Steps down by at least 1 each time, so the loop always ends.
			payable -= Math.max(1L, (long) Math.floor(shortfall));
		}
		return 0;
	}

	// How many points the payment overdraws the experience by; zero when it is covered.
	static double shortfall(int level, float progress, int payment) {
		// Follows the same float steps as afterPaying.
		progress += (float) -payment / (float) xpNeededForNextLevel(level);
		while (progress < 0.0F) {
			float debt = progress * (float) xpNeededForNextLevel(level);
			if (level <= 0)
				return Math.max(-(double) debt, Double.MIN_VALUE);
			progress = 1.0F + debt / (float) xpNeededForNextLevel(--level);
		}
		return 0.0;
	}

	/** The total experience points needed to reach the given level. */
	static long pointsBelow(int level) {
		// Clamped to 0..2^20 so the squares stay well inside long. Level 30 gives (4500 - 2430 +
		// 720) / 2 = 1395.
		long n = Math.clamp(level, 0, 1 << 20);
		if (n <= 16L)
			return n * n + 6 * n;
		if (n <= 31L)
			return (5 * n * n - 81 * n + 720) / 2;
		return (9 * n * n - 325 * n + 4440) / 2;
	}

	/** Vanilla's cost to climb out of the given level. */
	static int xpNeededForNextLevel(int level) {
		// Level 0 costs 7, level 15 costs 37 and level 30 costs 112.
		if (level >= 30)
			return 112 + (level - 30) * 9;
		return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
	}

	/** Warns the player when the tool's remaining durability is at or below the configured threshold. */
	public static void warnIfFragile(ServerPlayer player, ItemStack tool) {
		if (tool.isEmpty() || !tool.isDamageableItem())
			return;
		int durability = tool.getMaxDamage() - tool.getDamageValue();
		// A tool with 0 or less left gets no warning.
		if (durability <= 0 || durability > MisaVikConfig.get().lowDurabilityWarning)
			return;
		// Only whether material is kept picks the message. Experience is not checked here.
		Component msg = getMaterial(tool).isEmpty()
				? Component.translatable("misavik.message.tool_fragile", durability)
				: Component.translatable("misavik.message.repair_no_xp", durability);
		player.sendOverlayMessage(msg.copy().withStyle(ChatFormatting.RED));
	}
}
