package net.minecraft.world.level.block;

/** Stand-in for Minecraft's DaylightDetectorBlock: a plain block, named by the mod's instanceof checks. */
public class DaylightDetectorBlock extends Block {
    public DaylightDetectorBlock(Properties properties) {
        super(properties);
    }
}
