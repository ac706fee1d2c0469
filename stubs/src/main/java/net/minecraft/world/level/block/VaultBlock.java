package net.minecraft.world.level.block;

/** Stand-in for Minecraft's VaultBlock: a plain block, named by the mod's instanceof checks. */
public class VaultBlock extends Block {
    public VaultBlock(Properties properties) {
        super(properties);
    }
}
