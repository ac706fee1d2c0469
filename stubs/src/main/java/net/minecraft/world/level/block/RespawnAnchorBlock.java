package net.minecraft.world.level.block;

/** Stand-in for Minecraft's RespawnAnchorBlock: a plain block, named by the mod's instanceof checks. */
public class RespawnAnchorBlock extends Block {
    public RespawnAnchorBlock(Properties properties) {
        super(properties);
    }
}
