package com.mojang.serialization;

/** Stand-in for DataFixerUpper's encoder: writes a value through a {@link DynamicOps}. */
public interface Encoder<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
