/*
 * Drives a ranged attacker that moves toward its target until it has held line of sight for 20
 * ticks in a row within 32 blocks, then stands still, looking at the target and firing on a
 * cooldown that grows with distance. The mob must implement RangedAttackMob, because tick casts it
 * for every shot.
 */
package hu.belnevik.aoa.lane4.barathos;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;

/** Ranged attack goal that holds position within 32 blocks once the target has stayed visible for 20 ticks. */
final class BarathosLingerRangedGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private int attackTime = -1;
    private int seeTime;

    BarathosLingerRangedGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = mob.getTargetUnchecked();
        if (candidate == null) return false;
        target = candidate;
        return true;
    }

    /**
     * The goal keeps running while navigation is still underway, even after the target is lost. In
     * that case target keeps its last value, because canUse only overwrites it with a non-null
     * candidate.
     */
    @Override
    public boolean canContinueToUse() {
        return canUse() || !mob.getNavigation().isDone();
    }

    @Override
    public void stop() {
        target = null;
        seeTime = 0;
        attackTime = -1;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        double distance = mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
        boolean visible = mob.getSensing().hasLineOfSight(target);
        // Any tick without sight resets the count, so the 20 ticks must come in a row.
        seeTime = visible ? seeTime + 1 : 0;
        if (distance <= 1024.0D && seeTime >= 20) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, 1.0D);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // attackTime starts at -1, so the first tick drops it to -2 and schedules a cooldown; at
        // 16 blocks the power is 0.5 and the cooldown is floor(0.5*20+20) = 30 ticks. A blocked
        // shot leaves attackTime at 0, so the next tick takes it negative and a fresh cooldown is
        // computed.
        if (--attackTime == 0) {
            if (!visible) return;
            float power = (float) Math.sqrt(distance) / 32.0F;
            ((RangedAttackMob) mob).performRangedAttack(target, Mth.clamp(power, 0.1F, 1.0F));
            // The cooldown uses the unclamped power, so at 64 blocks the shot power is capped at 1
            // but the wait is 60 ticks.
            attackTime = Mth.floor(power * 20.0F + 20.0F);
        } else if (attackTime < 0) attackTime = Mth.floor((float) Math.sqrt(distance) / 32.0F * 20.0F + 20.0F);
    }
}
