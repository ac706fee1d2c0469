package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Fabric's block API lookup: providers asked in order for an API object at a position. */
public final class BlockApiLookup<A, C> {
    private final List<BlockApiProvider<A, C>> providers = new ArrayList<>();

    public void registerFallback(BlockApiProvider<A, C> provider) {
        providers.add(provider);
    }

    @Nullable
    public A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity,
                  @Nullable C context) {
        BlockState at = state == null ? level.getBlockState(pos) : state;
        BlockEntity entity = blockEntity == null ? level.getBlockEntity(pos) : blockEntity;
        // Only fallback providers are asked here, unlike Fabric, which first asks a provider
        // registered for the block or block entity type.
        for (BlockApiProvider<A, C> provider : providers) {
            A found = provider.find(level, pos, at, entity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers for one block position, or null. */
    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        @Nullable
        A find(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context);
    }
}
