package net.minecraft.world.level.block;

/** Stand-in for Minecraft's NoteBlock: a plain block, named by the mod's instanceof checks. */
public class NoteBlock extends Block {
    public NoteBlock(Properties properties) {
        super(properties);
    }
}
