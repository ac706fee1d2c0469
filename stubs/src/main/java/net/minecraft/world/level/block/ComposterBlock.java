package net.minecraft.world.level.block;

/** Stand-in for Minecraft's ComposterBlock: a plain block, named by the mod's instanceof checks. */
public class ComposterBlock extends Block {
    public ComposterBlock(Properties properties) {
        super(properties);
    }
}
