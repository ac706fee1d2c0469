package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Stand-in for Fabric's world render events, fired once per frame, before debug rendering, by the stand-in {@code Minecraft.render()}. */
public final class WorldRenderEvents {
    public static final Event<BeforeDebugRender> BEFORE_DEBUG_RENDER = EventFactory.createArrayBacked(BeforeDebugRender.class,
            listeners -> context -> {
                for (BeforeDebugRender listener : listeners) listener.beforeDebugRender(context);
            });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface BeforeDebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }
}
