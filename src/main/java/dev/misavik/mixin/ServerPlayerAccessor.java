package dev.misavik.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Access to {@link ServerPlayer}'s container id counter and menu initialization, so menus can be
 * opened without the vanilla open-screen sequence.
 */
@Mixin(ServerPlayer.class)
public interface ServerPlayerAccessor {

    /**
     * Advances the counter. Read misavik$containerCounter afterwards to get the id for the new
     * menu.
     */
    @Invoker("nextContainerCounter")
    void misavik$nextContainerCounter();

    /** The current value of {@code containerCounter}. */
    @Accessor("containerCounter")
    int misavik$containerCounter();

    /**
     * Sets up the menu's listeners without the vanilla open-screen path.
     */
    @Invoker("initMenu")
    void misavik$initMenu(AbstractContainerMenu menu);
}
