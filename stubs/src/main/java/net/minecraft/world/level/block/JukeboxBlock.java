package net.minecraft.world.level.block;

/** Stand-in for Minecraft's JukeboxBlock: a plain block, named by the mod's instanceof checks. */
public class JukeboxBlock extends Block {
    public JukeboxBlock(Properties properties) {
        super(properties);
    }
}
