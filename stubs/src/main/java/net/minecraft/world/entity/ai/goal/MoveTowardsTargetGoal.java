// Stand-in for Minecraft's MoveTowardsTargetGoal: closes in on the target.
package net.minecraft.world.entity.ai.goal;

/**
 * This goal never starts here; Minecraft's version walks toward its target.
 */
public class MoveTowardsTargetGoal extends Goal {
    private final net.minecraft.world.entity.PathfinderMob mob;
    private final double speedModifier;
    private final float within;
    public MoveTowardsTargetGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier, float within) { this.mob = mob; this.speedModifier = speedModifier; this.within = within; setFlags(java.util.EnumSet.of(Flag.MOVE)); }
}
