package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's player abilities, set from the game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
