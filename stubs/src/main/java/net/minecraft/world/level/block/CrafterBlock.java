package net.minecraft.world.level.block;

/** Stand-in for Minecraft's CrafterBlock: a plain block, named by the mod's instanceof checks. */
public class CrafterBlock extends Block {
    public CrafterBlock(Properties properties) {
        super(properties);
    }
}
