package dev.misavik.selection;

import dev.misavik.config.MisaVikConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A placement context anchored to the exact block position that was hit.
 */
public final class ExactPlacementContext extends BlockPlaceContext {

    private final BlockPos target;

    public ExactPlacementContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(player, hand, stack, hit);
        // The target is stored immutable, so it stays fixed even when the hit result carried a
        // mutable position.
        this.target = hit.getBlockPos().immutable();
    }

    /**
     * True when {@code context} is in the same level, by the same player with the same
     * stack, at this context's target, and the block there can still be replaced --
     * fluids only when the config allows placing into them.
     */
    public boolean accepts(@Nullable BlockPlaceContext context) {
        // Level, player and stack are compared by identity. A different ItemStack instance with
        // equal contents is rejected.
        if (context == null
                || context.getLevel() != getLevel()
                || context.getPlayer() != getPlayer()
                || context.getItemInHand() != getItemInHand()
                || !target.equals(context.getClickedPos())) {
            return false;
        }
        BlockState current = getLevel().getBlockState(target);
        // The block is re-read from the level at check time. Both the plain and the context-aware
        // replaceability checks must pass, and the liquid exclusion applies unless the config
        // allows placing into fluids.
        return current.canBeReplaced()
                && current.canBeReplaced(context)
                && (MisaVikConfig.get().placeIntoFluids || !(current.getBlock() instanceof LiquidBlock));
    }
}
