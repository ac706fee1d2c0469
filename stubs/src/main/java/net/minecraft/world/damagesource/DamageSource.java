package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's damage source: just the kind of damage by name. */
public record DamageSource(String msgId) {
}
