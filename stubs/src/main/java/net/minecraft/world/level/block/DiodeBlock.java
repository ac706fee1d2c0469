package net.minecraft.world.level.block;

/** Stand-in for Minecraft's DiodeBlock: a plain block, named by the mod's instanceof checks. */
public class DiodeBlock extends Block {
    public DiodeBlock(Properties properties) {
        super(properties);
    }
}
