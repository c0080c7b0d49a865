// Stand-in for Minecraft's MoveTowardsRestrictionGoal: walks back inside its home area
package net.minecraft.world.entity.ai.goal;

public class MoveTowardsRestrictionGoal extends net.minecraft.world.entity.ai.goal.Goal {
    private final net.minecraft.world.entity.PathfinderMob mob;
    private final double speedModifier;
    public MoveTowardsRestrictionGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier) { this.mob = mob; this.speedModifier = speedModifier; setFlags(java.util.EnumSet.of(Flag.MOVE)); }
}
