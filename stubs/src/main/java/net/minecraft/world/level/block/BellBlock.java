package net.minecraft.world.level.block;

/** Stand-in for Minecraft's BellBlock: a plain block, named by the mod's instanceof checks. */
public class BellBlock extends Block {
    public BellBlock(Properties properties) {
        super(properties);
    }
}
