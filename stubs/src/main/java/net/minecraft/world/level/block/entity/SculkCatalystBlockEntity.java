package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's SculkCatalystBlockEntity: a plain block entity, named by the mod's instanceof checks. */
public class SculkCatalystBlockEntity extends BlockEntity {
    public SculkCatalystBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
