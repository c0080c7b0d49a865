// Stand-in for Minecraft's AvoidEntityGoal: runs from nearby entities of a class.
package net.minecraft.world.entity.ai.goal;

/**
 * canUse stays the base's false, so this goal never runs; Minecraft's version flees nearby
 * matching entities.
 */
public class AvoidEntityGoal<T extends net.minecraft.world.entity.LivingEntity> extends Goal {
    protected final net.minecraft.world.entity.PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier, sprintSpeedModifier;
    public AvoidEntityGoal(net.minecraft.world.entity.PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) { this.mob = mob; this.avoidClass = avoidClass; this.maxDist = maxDist; this.walkSpeedModifier = walkSpeedModifier; this.sprintSpeedModifier = sprintSpeedModifier; setFlags(java.util.EnumSet.of(Flag.MOVE)); }
}
