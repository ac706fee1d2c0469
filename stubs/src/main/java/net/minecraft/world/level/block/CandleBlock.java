package net.minecraft.world.level.block;

/** Stand-in for Minecraft's CandleBlock: a plain block, named by the mod's instanceof checks. */
public class CandleBlock extends Block {
    public CandleBlock(Properties properties) {
        super(properties);
    }
}
