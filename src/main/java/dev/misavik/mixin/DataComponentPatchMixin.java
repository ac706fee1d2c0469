package dev.misavik.mixin;

import com.mojang.serialization.Codec;

import dev.misavik.tool.LegacyToolData;

import net.minecraft.core.component.DataComponentPatch;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps {@link DataComponentPatch#CODEC} with {@link dev.misavik.tool.LegacyToolData}'s upgrade,
 * at the tail of the class initializer once the codec has been built.
 */
@Mixin(DataComponentPatch.class)
public abstract class DataComponentPatchMixin {

    @Mutable
    @Shadow
    @Final
    public static Codec<DataComponentPatch> CODEC;

    /**
     * TAIL runs after the static initializer has assigned CODEC, so the wrapper wraps the finished
     * codec.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void misavik$upgradeLegacyToolData(CallbackInfo ci) {
        CODEC = LegacyToolData.upgrading(CODEC);
    }
}
