// Stand-in for Minecraft's UniformInt: an int drawn evenly from a range
package net.minecraft.util.valueproviders;

public class UniformInt extends net.minecraft.util.valueproviders.IntProvider {
    private final int minInclusive, maxInclusive;
    private UniformInt(int minInclusive, int maxInclusive) { this.minInclusive = minInclusive; this.maxInclusive = maxInclusive; }
    public static UniformInt of(int minInclusive, int maxInclusive) { return new UniformInt(minInclusive, maxInclusive); }
    @Override public int sample(net.minecraft.util.RandomSource random) { return minInclusive + random.nextInt(maxInclusive - minInclusive + 1); }
    @Override public int getMinValue() { return minInclusive; }
    @Override public int getMaxValue() { return maxInclusive; }
}
