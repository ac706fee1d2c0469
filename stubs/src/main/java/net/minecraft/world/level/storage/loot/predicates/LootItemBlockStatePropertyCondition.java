package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Stand-in for Minecraft's block-state-property loot condition: the broken state is of the block and matches. */
public record LootItemBlockStatePropertyCondition(Block block, Predicate<BlockState> properties)
        implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        BlockState state = context.getOptionalParameter(LootContextParams.BLOCK_STATE);
        return state != null && state.getBlock() == block && properties.test(state);
    }
}
