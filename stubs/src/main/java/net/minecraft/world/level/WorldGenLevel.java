// Stand-in for Minecraft's WorldGenLevel: the level view features and structures write into
package net.minecraft.world.level;

public interface WorldGenLevel extends net.minecraft.world.level.ServerLevelAccessor {
    long getSeed();

    /** Whether a feature may write here (the stand-in levels accept every position). */
    default boolean ensureCanWrite(net.minecraft.core.BlockPos pos) { return true; }
}
