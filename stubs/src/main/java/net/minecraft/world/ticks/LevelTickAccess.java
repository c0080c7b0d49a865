// Stand-in for Minecraft's LevelTickAccess: a level's queue of scheduled ticks.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    boolean hasScheduledTick(BlockPos pos, T type);
}
