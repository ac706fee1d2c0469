package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's beehive block entity: the entities resting inside. */
public class BeehiveBlockEntity extends BlockEntity {
    private final List<Entity> occupants = new ArrayList<>();

    public BeehiveBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void addOccupant(Entity occupant) {
        // No cap on occupants here, unlike Minecraft's hive, which holds at most three.
        occupants.add(occupant);
    }

    public boolean isEmpty() {
        return occupants.isEmpty();
    }
}
