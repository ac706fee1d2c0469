package net.minecraft.world.level.block;

/** Stand-in for Minecraft's LecternBlock: a plain block, named by the mod's instanceof checks. */
public class LecternBlock extends Block {
    public LecternBlock(Properties properties) {
        super(properties);
    }
}
