// Stand-in for Minecraft's WorldGenerationContext: the generator's height range during generation.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    private final int minY, height;
    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this.minY = Math.max(level.getMinY(), generator.getMinY());
        this.height = Math.min(level.getHeight(), generator.getGenDepth());
    }
    public int getMinGenY() { return minY; }
    public int getGenDepth() { return height; }
}
