package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's ConduitBlockEntity: a plain block entity, named by the mod's instanceof checks. */
public class ConduitBlockEntity extends BlockEntity {
    public ConduitBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
