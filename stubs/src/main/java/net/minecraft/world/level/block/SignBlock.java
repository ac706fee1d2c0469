package net.minecraft.world.level.block;

/** Stand-in for Minecraft's SignBlock: a plain block, named by the mod's instanceof checks. */
public class SignBlock extends Block {
    public SignBlock(Properties properties) {
        super(properties);
    }
}
