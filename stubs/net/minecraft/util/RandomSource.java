// Stand-in for RandomSource (Minecraft): a random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public void setSeed(long seed) { random.setSeed(seed); }

    public int nextInt() { return random.nextInt(); }

    /** 0 (inclusive) to bound (exclusive); bound must be positive. */
    public int nextInt(int bound) { return random.nextInt(bound); }

    /** min (inclusive) to max (exclusive). */
    public int nextInt(int min, int max) { return min >= max ? min : min + random.nextInt(max - min); }

    public long nextLong() { return random.nextLong(); }

    public boolean nextBoolean() { return random.nextBoolean(); }

    public float nextFloat() { return random.nextFloat(); }

    public double nextDouble() { return random.nextDouble(); }

    public double nextGaussian() { return random.nextGaussian(); }
}
