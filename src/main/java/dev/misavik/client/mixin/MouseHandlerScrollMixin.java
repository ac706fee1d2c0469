package dev.misavik.client.mixin;

import dev.misavik.client.ClientSelection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands in-game wheel scrolls to {@link ClientSelection#handleScroll} (Ctrl for the far wall). A
 * scroll it captures while editing resizes or moves the selection, and the hotbar stays put.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerScrollMixin {

    @Inject(method = "onScroll", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Inventory;setSelectedSlot(I)V"), cancellable = true)
    private void misavik$scrollSelection(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (ClientSelection.handleScroll(yOffset, Minecraft.getInstance().hasControlDown())) ci.cancel();
    }
}
