package net.minecraft.network.codec;

/** Stand-in for Minecraft's stream encoder: writes a value into a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
