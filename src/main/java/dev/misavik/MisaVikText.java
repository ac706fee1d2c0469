package dev.misavik;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Builds the mod's own text components. */
public final class MisaVikText {

    private MisaVikText() {
    }

    /** A translatable component for one of the mod's keys, resolved by the receiving client. */
    public static MutableComponent translatable(String key, Object... args) {
        return Component.translatable(key, args);
    }
}
