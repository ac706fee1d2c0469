package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

/** Stand-in for Minecraft's registry lookup; the stand-in's codecs read the built-in registries directly. */
public interface HolderLookup {
    /** Stand-in for the lookup of all registries that codecs serialize against. */
    interface Provider {
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
