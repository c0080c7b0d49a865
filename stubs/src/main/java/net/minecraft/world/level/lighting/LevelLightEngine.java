// Stand-in for Minecraft's LevelLightEngine: reads the level's sky and block light.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelLightEngine {
    private final Level level;
    public LevelLightEngine(Level level) { this.level = level; }
    public int getRawBrightness(BlockPos pos, int skyDarken) { return level.getRawBrightness(pos, skyDarken); }
}
