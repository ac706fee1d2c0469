package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's block entity type: a factory, registered in BuiltInRegistries.BLOCK_ENTITY_TYPE. */
public final class BlockEntityType<T extends BlockEntity> {
    /**
     * No set of valid blocks is kept, unlike Minecraft's type, which checks states against one.
     */
    private final Factory<T> factory;

    public BlockEntityType(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(this, pos, state);
    }

    public interface Factory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}
