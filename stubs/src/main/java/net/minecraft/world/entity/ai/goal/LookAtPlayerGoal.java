// Stand-in for Minecraft's LookAtPlayerGoal: looks at a nearby entity
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final net.minecraft.world.entity.Mob mob;
    protected final Class<? extends net.minecraft.world.entity.LivingEntity> lookAtType;
    protected final float lookDistance;
    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAtType, float lookDistance) { this(mob, lookAtType, lookDistance, 0.02F); }
    /**
     * probability is dropped and canUse stays false; Minecraft uses it as a start chance.
     */
    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAtType, float lookDistance, float probability) { this.mob = mob; this.lookAtType = lookAtType; this.lookDistance = lookDistance; setFlags(java.util.EnumSet.of(Flag.LOOK)); }
}
