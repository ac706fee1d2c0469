package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's uniform loot number: evenly between min and max. */
public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(new ConstantValue(min), new ConstantValue(max));
    }

    @Override
    public int getInt(LootContext context) {
        int low = min.getInt(context);
        int high = max.getInt(context);
        return low >= high ? low : low + context.getRandom().nextInt(high - low + 1);
    }

    @Override
    public float getFloat(LootContext context) {
        float low = min.getFloat(context);
        float high = max.getFloat(context);
        return low >= high ? low : low + context.getRandom().nextFloat() * (high - low);
    }
}
