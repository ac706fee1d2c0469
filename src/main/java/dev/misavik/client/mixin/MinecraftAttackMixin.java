package dev.misavik.client.mixin;

import dev.misavik.client.MisaVikInteractions;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refreshes the selection before vanilla handles key binds, and keeps vanilla's attack and
 * continued attack from mining while {@link MisaVikInteractions#suppressVanillaMining} holds.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftAttackMixin {

    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void misavik$beforeInput(CallbackInfo ci) {
        MisaVikInteractions.beforeInput((Minecraft) (Object) this);
    }

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void misavik$startAttack(CallbackInfoReturnable<Boolean> cir) {
        // The mod's mining loop swings the arm itself, so the press is swallowed whole.
        if (MisaVikInteractions.suppressVanillaMining()) cir.setReturnValue(false);
    }

    /** A held button reads as released, so vanilla stops any block it was breaking. */
    @ModifyVariable(method = "continueAttack", at = @At("HEAD"), argsOnly = true)
    private boolean misavik$continueAttack(boolean leftClick) {
        return leftClick && !MisaVikInteractions.suppressVanillaMining();
    }
}
