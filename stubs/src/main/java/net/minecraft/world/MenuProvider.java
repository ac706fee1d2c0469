package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's menu source: something a use can open a menu from. */
public interface MenuProvider {
    Component getDisplayName();
}
