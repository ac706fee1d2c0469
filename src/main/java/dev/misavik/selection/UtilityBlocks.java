/*
 * Two stateless checks on a block state that share nothing and can be called in any order.
 * swallowsUse decides whether a right-click goes to the block before the held item. It says yes
 * when the block offers a menu at that position, or when the block belongs to one of a fixed list
 * of interactive block classes. occupiesTwoCells reports blocks made of two halves, judged only by
 * which properties their state has.
 */
package dev.misavik.selection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Blocks whose own use action comes before the held item: anything with a
 * menu, openings, switches and blocks that are meant to be worked.
 */
public final class UtilityBlocks {

    /**
     * Holds only static checks, so it is never instantiated.
     */
    private UtilityBlocks() {}

    /**
     * Whether a use on this block is handled by the block before it reaches the
     * item in hand.
     */
    public static boolean swallowsUse(BlockState state, Level level, BlockPos pos) {
        // Any block that offers a menu counts, whatever its class, so menu blocks need no entry in
        // the list below. The provider is looked up in the level at pos rather than read from the
        // state alone.
        if (state.getMenuProvider(level, pos) != null) return true;
        Block block = state.getBlock();
        // instanceof also matches subclasses, so DiodeBlock covers both repeaters and comparators.
        // A block with its own use action that has no menu and falls outside these classes yields
        // false, and the use passes to the held item.
        return block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock
                || block instanceof ButtonBlock
                || block instanceof LeverBlock
                || block instanceof DiodeBlock
                || block instanceof NoteBlock
                || block instanceof BedBlock
                || block instanceof JukeboxBlock
                || block instanceof LecternBlock
                || block instanceof CampfireBlock
                || block instanceof ComposterBlock
                || block instanceof CakeBlock
                || block instanceof FlowerPotBlock
                || block instanceof RespawnAnchorBlock
                || block instanceof AbstractCauldronBlock
                || block instanceof BellBlock
                || block instanceof CandleBlock
                || block instanceof DaylightDetectorBlock
                || block instanceof ChiseledBookShelfBlock
                || block instanceof DecoratedPotBlock
                || block instanceof SignBlock
                || block instanceof VaultBlock
                || block instanceof CrafterBlock
                || block instanceof BeehiveBlock;
    }

    /**
     * Blocks that span two cells, recognised by the bed part or double block
     * half property of their state.
     */
    public static boolean occupiesTwoCells(BlockState state) {
        // Only the presence of the property is tested, not its value, so both the lower and the
        // upper cell of a door return true. The result does not say where the partner cell lies.
        return state.hasProperty(BlockStateProperties.BED_PART)
                || state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF);
    }
}
