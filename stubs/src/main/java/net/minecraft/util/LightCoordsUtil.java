// Stand-in for Minecraft's LightCoordsUtil: packs block and sky light for drawing.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public final class LightCoordsUtil {
    private LightCoordsUtil() {}
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int getLightCoords(Level level, BlockPos pos) { return pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos)); }
}
