package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** Stand-in for Minecraft's shared block state properties: the two the mod tests for. */
public final class BlockStateProperties {
    public static final Property<BedPart> BED_PART = new Property<>("part", List.of(BedPart.values()));
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF =
            new Property<>("half", List.of(DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER));

    private BlockStateProperties() {
    }
}
