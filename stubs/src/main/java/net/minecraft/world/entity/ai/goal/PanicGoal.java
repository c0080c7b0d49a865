// Stand-in for Minecraft's PanicGoal: runs around after being hurt.
package net.minecraft.world.entity.ai.goal;

public class PanicGoal extends Goal {
    protected final net.minecraft.world.entity.PathfinderMob mob;
    protected final double speedModifier;
    public PanicGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier) { this.mob = mob; this.speedModifier = speedModifier; setFlags(java.util.EnumSet.of(Flag.MOVE)); }
}
