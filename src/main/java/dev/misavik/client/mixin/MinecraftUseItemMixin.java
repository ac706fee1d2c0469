package dev.misavik.client.mixin;

import dev.misavik.client.MisaVikInteractions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets a right click mass place blocks through {@link MisaVikInteractions#tryMassPlace}. When that
 * handles the click, vanilla's item use is skipped and the right click delay is reset; otherwise
 * vanilla runs as usual.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftUseItemMixin {
    @Shadow private int rightClickDelay;

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void misavik$startUseItem(CallbackInfo ci) {
        Minecraft client = (Minecraft) (Object) this;
        LocalPlayer player = client.player;
        if (player == null) return;
        if (player.isHandsBusy()) return;
        // Each early return leaves vanilla item use as it is. Mass placement is never tried while
        // the hands are busy, without a game mode, or during a block break.
        if (client.gameMode == null || client.gameMode.isDestroying()) return;

        if (!MisaVikInteractions.tryMassPlace(player, InteractionHand.MAIN_HAND)) return;

        // Cancelling at HEAD skips vanilla's whole body, including its own delay reset, so the
        // delay is set here.
        rightClickDelay = 4;
        ci.cancel();
    }
}
