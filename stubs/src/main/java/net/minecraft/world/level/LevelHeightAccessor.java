// Stand-in for Minecraft's LevelHeightAccessor: the vertical extent of a level or chunk.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    default int getMaxY() { return getMinY() + getHeight() - 1; }

    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }
    default boolean isOutsideBuildHeight(net.minecraft.core.BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    static LevelHeightAccessor create(int minY, int height) { return new LevelHeightAccessor() { @Override public int getMinY() { return minY; } @Override public int getHeight() { return height; } }; }
}
