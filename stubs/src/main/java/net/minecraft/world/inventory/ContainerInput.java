package net.minecraft.world.inventory;

/** Stand-in for Minecraft's kinds of container click. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
