// Stand-in for Minecraft's FollowOwnerGoal: a tamed animal walks after its owner.
package net.minecraft.world.entity.ai.goal;

/**
 * This goal never starts here; Minecraft's version walks or teleports to the owner.
 */
public class FollowOwnerGoal extends Goal {
    private final net.minecraft.world.entity.TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance, stopDistance;
    public FollowOwnerGoal(net.minecraft.world.entity.TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) { this.tamable = tamable; this.speedModifier = speedModifier; this.startDistance = startDistance; this.stopDistance = stopDistance; setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK)); }
}
