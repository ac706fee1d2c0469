package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's SculkShriekerBlockEntity: a plain block entity, named by the mod's instanceof checks. */
public class SculkShriekerBlockEntity extends BlockEntity {
    public SculkShriekerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
