// Stand-in for Minecraft's FleeSunGoal: a burning mob under open sky looks for shade.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class FleeSunGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;

    public FleeSunGoal(PathfinderMob mob, double speedModifier) { this.mob = mob; this.speedModifier = speedModifier; setFlags(java.util.EnumSet.of(Flag.MOVE)); }

    @Override public boolean canUse() { return mob.isOnFire() && mob.level().canSeeSky(mob.blockPosition()); }
}
