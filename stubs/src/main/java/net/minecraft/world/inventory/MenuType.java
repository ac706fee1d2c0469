package net.minecraft.world.inventory;

/** Stand-in for Minecraft's menu type; the host's menus need none. */
public final class MenuType<T extends AbstractContainerMenu> {
}
