package net.fabricmc.fabric.api.event.registry;

/** Stand-in for Fabric API's registry attributes. */
public enum RegistryAttribute {
    SYNCED,
    MODDED,
    OPTIONAL
}
