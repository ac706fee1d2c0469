package com.mojang.blaze3d.systems;

/** Stand-in for Blaze3D's RenderSystem: only knows which thread is the render thread. */
public final class RenderSystem {
    private static volatile Thread renderThread;

    private RenderSystem() {
    }

    /** Called by the stand-in Minecraft on the thread that creates it. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }
}
