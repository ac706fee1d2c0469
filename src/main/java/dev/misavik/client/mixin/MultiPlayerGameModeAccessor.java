/*
 * Mixin accessor that lets client code call the game mode's carried-item sync method, which is
 * otherwise out of reach.
 */
package dev.misavik.client.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link MultiPlayerGameMode}'s carried-item sync.
 */
@Mixin(MultiPlayerGameMode.class)
public interface MultiPlayerGameModeAccessor {
    /**
     * Callers cast a MultiPlayerGameMode to this interface, and Mixin generates a body that
     * invokes the target method.
     */
    @Invoker("ensureHasSentCarriedItem")
    void misavik$ensureHasSentCarriedItem();
}
