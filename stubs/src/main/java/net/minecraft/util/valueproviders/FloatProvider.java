// Stand-in for Minecraft's FloatProvider: a float value drawn from a random source.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface FloatProvider {
    float sample(RandomSource random);
    float getMinValue();
    float getMaxValue();
}
