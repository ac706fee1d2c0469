package net.minecraft.world.level.block;

/** Stand-in for Minecraft's FenceGateBlock: a plain block, named by the mod's instanceof checks. */
public class FenceGateBlock extends Block {
    public FenceGateBlock(Properties properties) {
        super(properties);
    }
}
