package net.minecraft.world.level.block;

/** Stand-in for Minecraft's ChiseledBookShelfBlock: a plain block, named by the mod's instanceof checks. */
public class ChiseledBookShelfBlock extends Block {
    public ChiseledBookShelfBlock(Properties properties) {
        super(properties);
    }
}
