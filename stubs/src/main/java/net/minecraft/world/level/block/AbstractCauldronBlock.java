package net.minecraft.world.level.block;

/** Stand-in for Minecraft's AbstractCauldronBlock: a plain block, named by the mod's instanceof checks. */
public class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock(Properties properties) {
        super(properties);
    }
}
