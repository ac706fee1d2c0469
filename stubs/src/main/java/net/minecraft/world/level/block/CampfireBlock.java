package net.minecraft.world.level.block;

/** Stand-in for Minecraft's CampfireBlock: a plain block, named by the mod's instanceof checks. */
public class CampfireBlock extends Block {
    public CampfireBlock(Properties properties) {
        super(properties);
    }
}
