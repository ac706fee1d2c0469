package net.minecraft.client;

/** Stand-in for Minecraft's frame timing: the stand-in always renders at whole ticks. */
public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
