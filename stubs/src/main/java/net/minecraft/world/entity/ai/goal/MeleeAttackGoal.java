// Stand-in for Minecraft's MeleeAttackGoal: chases and hits the target
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final net.minecraft.world.entity.PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    public MeleeAttackGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) { this.mob = mob; this.speedModifier = speedModifier; this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen; setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    private int ticksUntilNextAttack;

    @Override public boolean canUse() { var target = mob.getTarget(); return target != null && target.isAlive(); }

    /**
     * This stub only hits a target already in reach, whereas Minecraft's version also paths toward
     * the target at speedModifier and turns to look at it.
     */
    @Override public void tick() {
        var target = mob.getTarget();
        if (target == null) return;
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        if (canPerformAttack(target)) {
            resetAttackCooldown();
            if (mob.level() instanceof net.minecraft.server.level.ServerLevel level) mob.doHurtTarget(level, target);
        }
    }

    protected boolean canPerformAttack(net.minecraft.world.entity.LivingEntity target) { return isTimeToAttack() && mob.isWithinMeleeAttackRange(target); }

    protected void resetAttackCooldown() { ticksUntilNextAttack = adjustedTickDelay(20); }

    protected boolean isTimeToAttack() { return ticksUntilNextAttack <= 0; }
}
