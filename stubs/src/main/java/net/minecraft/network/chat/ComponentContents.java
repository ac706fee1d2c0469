package net.minecraft.network.chat;

/** Stand-in for Minecraft's component contents: the text a component shows before its siblings. */
public interface ComponentContents {
    /** The plain text of these contents, translations resolved. */
    String resolve();
}
