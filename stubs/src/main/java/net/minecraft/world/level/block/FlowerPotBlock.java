package net.minecraft.world.level.block;

/** Stand-in for Minecraft's FlowerPotBlock: a plain block, named by the mod's instanceof checks. */
public class FlowerPotBlock extends Block {
    public FlowerPotBlock(Properties properties) {
        super(properties);
    }
}
