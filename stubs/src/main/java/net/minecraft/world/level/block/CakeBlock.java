package net.minecraft.world.level.block;

/** Stand-in for Minecraft's CakeBlock: a plain block, named by the mod's instanceof checks. */
public class CakeBlock extends Block {
    public CakeBlock(Properties properties) {
        super(properties);
    }
}
