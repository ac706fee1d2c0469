package net.minecraft.world.level.block;

/** Stand-in for Minecraft's gravity-affected block (sand); the host does not make it fall. */
public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }
}
