package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's position-seeded random factory (only named by RandomSource.forkPositional). */
public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);
}
