/*
 * Wears the stack one point per block mined server-side, except fire.
 */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's shears: wear one point on every block but fire. */
public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, Player miner) {
        if (!level.isClientSide() && !state.is(BlockTags.FIRE)) {
            stack.hurtAndBreak(1, miner);
        }
        return true;
    }
}
