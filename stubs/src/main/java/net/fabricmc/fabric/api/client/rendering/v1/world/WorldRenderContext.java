package net.fabricmc.fabric.api.client.rendering.v1.world;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Stand-in for Fabric's world render context. The pose stack is camera-relative (the camera is
 * {@code gameRenderer().getMainCamera()}); lines drawn into {@code consumers()} are recorded.
 */
public interface WorldRenderContext {
    GameRenderer gameRenderer();

    PoseStack matrices();

    MultiBufferSource consumers();
}
