package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's halves of a two-high block. */
public enum DoubleBlockHalf {
    UPPER, LOWER
}
