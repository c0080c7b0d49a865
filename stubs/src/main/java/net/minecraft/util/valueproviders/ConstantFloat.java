// Stand-in for Minecraft's ConstantFloat: always the same float.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public record ConstantFloat(float value) implements FloatProvider {
    public static ConstantFloat of(float value) { return new ConstantFloat(value); }
    @Override public float sample(RandomSource random) { return value; }
    @Override public float getMinValue() { return value; }
    @Override public float getMaxValue() { return value; }
}
