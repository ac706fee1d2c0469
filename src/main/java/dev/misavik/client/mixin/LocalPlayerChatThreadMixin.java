package dev.misavik.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs {@code LocalPlayer#refreshChatAbilities} on the render thread.
 *
 * <p>When called from any other thread the call is cancelled and scheduled again through
 * {@code Minecraft#execute}; on the render thread the original body runs untouched.
 */
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerChatThreadMixin {

    @Inject(method = "refreshChatAbilities", at = @At("HEAD"), cancellable = true)
    private void misavik$deferToRenderThread(CallbackInfo ci) {
        // Returning without cancelling runs the vanilla body. The call queued below re-enters this
        // injection on the render thread and passes here, so each call is deferred at most once.
        if (RenderSystem.isOnRenderThread()) return;
        ci.cancel();
        LocalPlayer self = (LocalPlayer) (Object) this;
        Minecraft.getInstance().execute(self::refreshChatAbilities);
    }
}
