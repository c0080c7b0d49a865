// Stand-in for Minecraft's PositionalRandomFactory: makes randoms seeded by position or name.
package net.minecraft.world.level.levelgen;

public interface PositionalRandomFactory {
    net.minecraft.util.RandomSource at(int x, int y, int z);

    net.minecraft.util.RandomSource fromHashOf(String name);
}
