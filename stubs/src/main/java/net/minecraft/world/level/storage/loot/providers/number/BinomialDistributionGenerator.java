package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's binomial loot number: successes in n trials of chance p. */
public record BinomialDistributionGenerator(NumberProvider n, NumberProvider p) implements NumberProvider {
    @Override
    public int getInt(LootContext context) {
        int trials = n.getInt(context);
        float chance = p.getFloat(context);
        int successes = 0;
        for (int i = 0; i < trials; i++) {
            if (context.getRandom().nextFloat() < chance) {
                successes++;
            }
        }
        return successes;
    }

    @Override
    public float getFloat(LootContext context) {
        return getInt(context);
    }
}
