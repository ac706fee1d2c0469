package net.minecraft.core;

/** Stand-in for Minecraft's access to all registries. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
