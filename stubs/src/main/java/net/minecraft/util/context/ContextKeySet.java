package net.minecraft.util.context;

import java.util.Set;

/** Stand-in for Minecraft's context key set: the keys a kind of context must have and may have. */
public record ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
}
