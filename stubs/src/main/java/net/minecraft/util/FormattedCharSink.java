package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's receiver of styled characters; returns false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
