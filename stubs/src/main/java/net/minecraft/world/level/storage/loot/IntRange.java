package net.minecraft.world.level.storage.loot;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's loot int range: optional lower and upper bounds that a count is clamped into. */
public class IntRange {
    @Nullable
    private final NumberProvider min;
    @Nullable
    private final NumberProvider max;

    public IntRange(@Nullable NumberProvider min, @Nullable NumberProvider max) {
        this.min = min;
        this.max = max;
    }

    public int clamp(LootContext context, int value) {
        int low = min == null ? value : Math.max(value, min.getInt(context));
        return max == null ? low : Math.min(low, max.getInt(context));
    }
}
