/*
 * Moves a mob toward its current target and keeps it looking there. Once the mob has been within
 * 32 blocks with 20 straight ticks of line of sight, it stops moving. It then fires through
 * RangedAttackMob on a countdown that grows with distance. The goal casts its mob to
 * RangedAttackMob when firing, so only mobs implementing that interface can use it.
 */
package hu.belnevik.aoa.hunter;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;

final class OriginalLingerRangedGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private int attackTime = -1;
    private int seeTime;

    OriginalLingerRangedGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    @Override public boolean canUse() {
        LivingEntity targetUnchecked = mob.getTargetUnchecked();
        if (targetUnchecked == null) return false;
        target = targetUnchecked;
        return true;
    }
    /**
     * The goal keeps running while a target exists, or while navigation still has a path to
     * finish.
     */
    @Override public boolean canContinueToUse() { return canUse() || !mob.getNavigation().isDone(); }
    @Override public void stop() { target = null; seeTime = 0; attackTime = -1; }
    @Override public boolean requiresUpdateEveryTick() { return true; }
    @Override public void tick() {
        double distanceToSqr = mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
        boolean hasLineOfSight = mob.getSensing().hasLineOfSight(target);
        seeTime = hasLineOfSight ? seeTime + 1 : 0;
        // 1024 is 32 squared, so the mob stands still only within 32 blocks, and only after 20
        // consecutive ticks of sight.
        if (distanceToSqr <= 1024.0D && seeTime >= 20) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, 1.0D);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // When attackTime starts at -1, the decrement gives -2, so the else branch sets the first
        // delay. If the countdown reaches 0 without sight, the method returns. On the next tick
        // attackTime drops to -1, the delay is recomputed, and the attack is skipped rather than
        // retried at once.
        if (--attackTime == 0) {
            if (!hasLineOfSight) return;
            // Power is the distance over 32, clamped to 0.1–1 for the attack, but the delay uses
            // the unclamped value. At 16 blocks, power is 0.5 and the next delay is floor(30) = 30
            // ticks; beyond 32 blocks the delay exceeds 40.
            float power = (float) Math.sqrt(distanceToSqr) / 32.0F;
            ((RangedAttackMob) mob).performRangedAttack(target, Mth.clamp(power, 0.1F, 1.0F));
            attackTime = Mth.floor(power * 20.0F + 20.0F);
        } else if (attackTime < 0) attackTime = Mth.floor((float) Math.sqrt(distanceToSqr) / 32.0F * 20.0F + 20.0F);
    }
}
