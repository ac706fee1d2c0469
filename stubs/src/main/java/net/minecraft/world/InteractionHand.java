package net.minecraft.world;

/** Stand-in for Minecraft's hand enum. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
