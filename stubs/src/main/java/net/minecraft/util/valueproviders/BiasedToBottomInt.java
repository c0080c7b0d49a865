// Stand-in for Minecraft's BiasedToBottomInt: an int in [min, max] that favours low values.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class BiasedToBottomInt extends IntProvider {
    private final int minInclusive, maxInclusive;
    private BiasedToBottomInt(int minInclusive, int maxInclusive) { this.minInclusive = minInclusive; this.maxInclusive = maxInclusive; }
    public static BiasedToBottomInt of(int minInclusive, int maxInclusive) { return new BiasedToBottomInt(minInclusive, maxInclusive); }
    @Override public int sample(RandomSource random) { return minInclusive + random.nextInt(random.nextInt(maxInclusive - minInclusive + 1) + 1); }
    @Override public int getMinValue() { return minInclusive; }
    @Override public int getMaxValue() { return maxInclusive; }
}
