package dev.misavik.mixin;

import dev.misavik.server.DropCapture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each item drop a block spawns to {@link DropCapture#offer}; a drop the capture took is not
 * spawned in the world.
 */
@Mixin(Block.class)
public abstract class BlockPopResourceMixin {

    @Inject(method = "popResource(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("HEAD"), cancellable = true)
    private static void misavik$captureDrop(Level level, BlockPos pos, ItemStack stack, CallbackInfo ci) {
        // Outside a capture offer returns false and the drop spawns as usual.
        if (DropCapture.offer(stack)) ci.cancel();
    }
}
