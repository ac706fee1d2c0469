package net.minecraft.nbt;

import java.util.Optional;

/** Stand-in for Minecraft's NBT numbers (byte, short, int, long, float, double), kept as the boxed value. */
public record NumericTag(Number value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    @Override
    public String toString() {
        return value + switch (value) {
            case Byte b -> "b";
            case Short s -> "s";
            case Long l -> "L";
            case Float f -> "f";
            case Double d -> "d";
            default -> "";
        };
    }
}
