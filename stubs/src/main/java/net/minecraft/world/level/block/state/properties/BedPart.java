package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's bed halves. */
public enum BedPart {
    HEAD, FOOT
}
