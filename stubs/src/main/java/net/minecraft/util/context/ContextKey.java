package net.minecraft.util.context;

/** Stand-in for Minecraft's context key: the typed name of one value in a loot context. */
public record ContextKey<T>(String name) {
}
