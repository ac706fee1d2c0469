package net.minecraft.world.level.block;

/** Stand-in for Minecraft's LeverBlock: a plain block, named by the mod's instanceof checks. */
public class LeverBlock extends Block {
    public LeverBlock(Properties properties) {
        super(properties);
    }
}
