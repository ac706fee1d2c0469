package net.minecraft.world.level.block;

/** Stand-in for Minecraft's BeehiveBlock: a plain block, named by the mod's instanceof checks. */
public class BeehiveBlock extends Block {
    public BeehiveBlock(Properties properties) {
        super(properties);
    }
}
