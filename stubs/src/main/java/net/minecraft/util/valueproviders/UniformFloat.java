// Stand-in for Minecraft's UniformFloat: a float drawn evenly from [min, max).
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public record UniformFloat(float min, float max) implements FloatProvider {
    public static UniformFloat of(float min, float max) { if (max <= min) throw new IllegalArgumentException("Max must exceed min"); return new UniformFloat(min, max); }
    @Override public float sample(RandomSource random) { return min + random.nextFloat() * (max - min); }
    @Override public float getMinValue() { return min; }
    @Override public float getMaxValue() { return max; }
}
