package net.minecraft.nbt;

import java.util.Optional;

/** Stand-in for Minecraft's NBT value: a compound, list, string or number tag. */
public interface Tag {
    Tag copy();

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<String> asString() {
        return Optional.empty();
    }
}
