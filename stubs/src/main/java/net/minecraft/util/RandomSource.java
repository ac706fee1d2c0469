package net.minecraft.util;

import java.util.Random;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/** Stand-in for Minecraft's random source. */
public interface RandomSource {
    RandomSource fork();

    PositionalRandomFactory forkPositional();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    static RandomSource create() {
        return create(System.nanoTime());
    }

    /** A source over {@link java.util.Random}. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public RandomSource fork() {
                return create(random.nextLong());
            }

            @Override
            public PositionalRandomFactory forkPositional() {
                // Always throws here, whereas Minecraft's random sources return a factory for
                // position-seeded randoms.
                throw new UnsupportedOperationException("positional random is not part of the stand-in");
            }

            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }

            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }
}
