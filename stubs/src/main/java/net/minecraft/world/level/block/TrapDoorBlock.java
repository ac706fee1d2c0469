package net.minecraft.world.level.block;

/** Stand-in for Minecraft's TrapDoorBlock: a plain block, named by the mod's instanceof checks. */
public class TrapDoorBlock extends Block {
    public TrapDoorBlock(Properties properties) {
        super(properties);
    }
}
