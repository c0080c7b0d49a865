// Stand-in for Minecraft's LevelReader: a readable level view.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends net.minecraft.world.level.BlockGetter {
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    boolean hasChunk(int x, int z);

    boolean hasChunkAt(BlockPos pos);

    net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z);

    net.minecraft.world.level.chunk.ChunkAccess getChunk(BlockPos pos);

    net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load);

    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos);

    net.minecraft.world.level.border.WorldBorder getWorldBorder();

    int getSeaLevel();

    int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);

    BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos);

    boolean canSeeSky(BlockPos pos);
    net.minecraft.world.Difficulty getDifficulty();
    int getBrightness(LightLayer layer, BlockPos pos);
    /**
     * In this stub only the sky light is read; Minecraft takes the larger of block light and sky
     * light less the sky darkening.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) { return getBrightness(LightLayer.SKY, pos); }
}
