// Stand-in for Minecraft's IntProvider: a source of ints
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
    public abstract int sample(net.minecraft.util.RandomSource random);
    public abstract int getMinValue();
    public abstract int getMaxValue();
}
