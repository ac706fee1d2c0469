package net.minecraft.world.level.block;

/** Stand-in for Minecraft's ButtonBlock: a plain block, named by the mod's instanceof checks. */
public class ButtonBlock extends Block {
    public ButtonBlock(Properties properties) {
        super(properties);
    }
}
