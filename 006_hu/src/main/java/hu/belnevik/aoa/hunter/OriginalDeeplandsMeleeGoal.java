/*
 * Drives a mob toward its current target and hits it when close enough, as a movement-and-look
 * goal. canUse builds a path that start then follows, so the two must run in that order. While
 * running, tick re-paths on a random delay and swings on a 20-tick cooldown. The goal ends once
 * navigation is done or the target is gone.
 */
package hu.belnevik.aoa.hunter;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Melee attack whose squared reach is the square of twice the mob's body width
 * plus the target's body width.
 */
public final class OriginalDeeplandsMeleeGoal extends Goal {
    private final PathfinderMob mob;
    private Path path;
    /**
     * Ticks left before the next re-path; tick counts it down and refills it.
     */
    private int delay;
    /**
     * Cooldown until the next swing, from 20 down to 0.
     */
    private int attackTick;
    /**
     * The target's last recorded position, used to decide when to re-path. All three at zero count
     * as nothing recorded yet.
     */
    private double targetX;
    private double targetY;
    private double targetZ;

    public OriginalDeeplandsMeleeGoal(PathfinderMob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Computes (2 × mob width)² plus target width, compared against a squared distance. Example:
     * widths of 0.6 and 0.6 give 1.2 × 1.2 + 0.6 = 2.04.
     */
    private double reach(LivingEntity target) {
        return this.mob.getBbWidth() * 2.0F * (this.mob.getBbWidth() * 2.0F) + target.getBbWidth();
    }

    /**
     * Squared distance from the mob to the target's feet, at the target's x and z and its box's
     * minY.
     */
    private double distance(LivingEntity target) {
        return this.mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.mob.getTargetUnchecked();
        if (target == null || !target.isAlive()) {
            return false;
        }

        this.path = this.mob.getNavigation().createPath(target, 0);
        // Also starts with no path if the target is already in reach.
        return this.path != null || this.reach(target) >= this.distance(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTargetUnchecked();
        return target != null && target.isAlive() && !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.path, 1.0);
        this.delay = 0;
    }

    @Override
    public void stop() {
        // A spectator or creative-mode target is dropped as well, so the mob does not pick it up
        // again.
        if (this.mob.getTargetUnchecked() instanceof Player player && (player.isSpectator() || player.getAbilities().instabuild)) {
            this.mob.setTarget(null);
        }
        this.mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTargetUnchecked();
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

        double distance = this.distance(target);
        this.delay--;
        // Re-paths only when the target is visible and the delay has run out. It also needs no
        // position recorded yet, a target that moved at least one block (squared distance ≥ 1), or
        // a 5% roll.
        if (this.mob.getSensing().hasLineOfSight(target)
                && this.delay <= 0
                && (this.targetX == 0.0 && this.targetY == 0.0 && this.targetZ == 0.0
                || target.distanceToSqr(this.targetX, this.targetY, this.targetZ) >= 1.0
                || this.mob.getRandom().nextFloat() < 0.05F)) {
            this.targetX = target.getX();
            this.targetY = target.getBoundingBox().minY;
            this.targetZ = target.getZ();
            // The base delay is 4 to 10 ticks. It gets 10 more past 32 blocks (squared 1024) or 5
            // more past 16 blocks (squared 256), and 15 more when no path is found.
            this.delay = 4 + this.mob.getRandom().nextInt(7);

            if (distance > 1024.0) {
                this.delay += 10;
            } else if (distance > 256.0) {
                this.delay += 5;
            }

            if (!this.mob.getNavigation().moveTo(target, 1.0)) {
                this.delay += 15;
            }
        }

        this.attackTick = Math.max(this.attackTick - 1, 0);
        // Example: with a reach of 2.04, a target at squared distance 1.5 is hit, then no new
        // swing comes for 20 ticks.
        if (distance <= this.reach(target) && this.attackTick <= 0) {
            this.attackTick = 20;
            this.mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
            this.mob.doHurtTarget((ServerLevel) this.mob.level(), target);
        }
    }
}
