package net.minecraft.commands;

/** Stand-in for Minecraft's registry context handed to command registration (no lookups needed here). */
public interface CommandBuildContext {
}
