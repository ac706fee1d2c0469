package dev.misavik.server.mining;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.entity.ConduitBlockEntity;
import net.minecraft.world.level.block.entity.DaylightDetectorBlockEntity;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SculkCatalystBlockEntity;
import net.minecraft.world.level.block.entity.SculkSensorBlockEntity;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies a block entity for auto-mine without changing its contents.
 *
 * <p>The policy errs conservative: a non-empty container is always skipped.
 */
public final class BlockEntityPolicy {
	/**
	 * Only block entity types registered under this namespace count as vanilla.
	 */
	private static final String VANILLA = "minecraft";

	/** Ways a block entity can stand in a mining decision. */
	public enum Kind {
		NONE,
		SAFE,
		EMPTY_CONTAINER,
		NON_EMPTY_CONTAINER,
		UNSAFE;

		/** The verdict a scan records when it meets this block entity. */
		public MiningVerdict verdict() {
			// Only NONE, SAFE and EMPTY_CONTAINER let the block be broken; both other kinds record
			// a skip.
			return switch (this) {
				case NONE -> MiningVerdict.BREAK;
				case SAFE, EMPTY_CONTAINER -> MiningVerdict.BREAK_BLOCK_ENTITY;
				case NON_EMPTY_CONTAINER -> MiningVerdict.SKIP_NON_EMPTY_CONTAINER;
				case UNSAFE -> MiningVerdict.SKIP_UNSAFE_BLOCK_ENTITY;
			};
		}
	}

	/** Vanilla block entities that are treated as safe to break. */
	private static final List<Class<? extends BlockEntity>> SAFE_TYPES = List.of(
			SignBlockEntity.class,
			BannerBlockEntity.class,
			SkullBlockEntity.class,
			BellBlockEntity.class,
			EnchantingTableBlockEntity.class,
			EnderChestBlockEntity.class,
			ComparatorBlockEntity.class,
			DaylightDetectorBlockEntity.class,
			ConduitBlockEntity.class,
			BeaconBlockEntity.class,
			SculkSensorBlockEntity.class,
			SculkShriekerBlockEntity.class,
			SculkCatalystBlockEntity.class);

	private BlockEntityPolicy() {
	}

	/**
	 * Classifies the block entity of {@code state} at {@code pos}. A {@code null} block entity means
	 * the block stores nothing besides its block state.
	 */
	public static Kind classify(
			@Nullable Level level,
			BlockPos pos,
			BlockState state,
			@Nullable BlockEntity blockEntity
	) {
		if (blockEntity == null) {
			return Kind.NONE;
		}

		Identifier typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
		// An unregistered type has a null key and counts as non-vanilla, so it can only end up as
		// UNSAFE or NON_EMPTY_CONTAINER.
		boolean vanilla = typeId != null && VANILLA.equals(typeId.getNamespace());

		// A loot-table-backed container is never "proven empty" without opening it.
		if (blockEntity instanceof RandomizableContainer randomizable && randomizable.getLootTable() != null) {
			return Kind.NON_EMPTY_CONTAINER;
		}
		if (blockEntity instanceof Container container) {
			if (!container.isEmpty()) {
				return Kind.NON_EMPTY_CONTAINER;
			}
			// An empty container is breakable only for vanilla types; an empty non-vanilla
			// container is skipped as UNSAFE.
			return vanilla ? Kind.EMPTY_CONTAINER : Kind.UNSAFE;
		}

		// Non-vanilla block entities that are not a Container may still expose items through Fabric
		// item storage: if it has stored contents, breaking the block loses them.
		if (!vanilla) {
			// Either result skips the block; stored items only change which skip reason is
			// recorded.
			return hasStoredItems(level, pos, state, blockEntity) ? Kind.NON_EMPTY_CONTAINER : Kind.UNSAFE;
		}

		// Reached only for vanilla types. isInstance also matches subclasses of the listed
		// classes.
		for (Class<? extends BlockEntity> safeType : SAFE_TYPES) {
			if (safeType.isInstance(blockEntity)) {
				return Kind.SAFE;
			}
		}

		// A book counts as contents, so a lectern holding one is skipped like a filled container.
		if (blockEntity instanceof LecternBlockEntity lectern) {
			return lectern.hasBook() ? Kind.NON_EMPTY_CONTAINER : Kind.SAFE;
		}
		if (blockEntity instanceof CampfireBlockEntity campfire) {
			for (ItemStack item : campfire.getItems()) {
				if (!item.isEmpty()) {
					return Kind.NON_EMPTY_CONTAINER;
				}
			}
			return Kind.SAFE;
		}
		// An occupied hive is skipped as UNSAFE rather than as a container.
		if (blockEntity instanceof BeehiveBlockEntity hive) {
			return hive.isEmpty() ? Kind.SAFE : Kind.UNSAFE;
		}
		// Any vanilla block entity not matched above is skipped.
		return Kind.UNSAFE;
	}

	private static boolean hasStoredItems(
			@Nullable Level level,
			BlockPos pos,
			BlockState state,
			BlockEntity blockEntity
	) {
		// Without a level no lookup is possible; false here makes the caller return UNSAFE, so the
		// block is still skipped.
		if (level == null) {
			return false;
		}
		try {
			// Queried with a null side. Only the existence of a non-empty view is checked, so no
			// contents are moved.
			Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, pos, state, blockEntity, null);
			return storage != null && storage.nonEmptyIterator().hasNext();
		} catch (RuntimeException ignored) {
			// A storage that throws is treated as holding nothing rather than aborting the scan.
			return false;
		}
	}
}
