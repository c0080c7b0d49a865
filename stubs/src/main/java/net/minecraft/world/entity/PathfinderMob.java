// Stand-in for Minecraft's PathfinderMob: a mob that walks by path finding (no AI in the stand-in).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
    public float getWalkTargetValue(net.minecraft.core.BlockPos pos) { return 0.0F; }
}
