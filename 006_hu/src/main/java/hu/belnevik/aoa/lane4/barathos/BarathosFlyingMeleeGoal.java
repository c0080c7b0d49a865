/*
 * Chases the target by pathfinding while also pointing the move control straight at the target's
 * feet. It re-plans only every few ticks and strikes whenever the target is in reach and a
 * cooldown has expired. The goal ends once navigation reports it is done, and stop drops creative
 * or spectator targets.
 */
package hu.belnevik.aoa.lane4.barathos;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Flying melee pursuit: flies into reach of the target and swings at it.
 */
final class BarathosFlyingMeleeGoal extends Goal {
    final Mob mob;
    Path path;
    int cooldown;
    int delay;
    double x;
    double y;
    double z;

    BarathosFlyingMeleeGoal(Mob mob) {
        this.mob = mob;
    }

    /**
     * Compared against the squared distance to the target's feet. A mob 1 wide against a target
     * 0.6 wide gives 4.6, which is a reach of about 2.1 blocks.
     */
    double reach(LivingEntity entity) { return mob.getBbWidth() * 2.0 * mob.getBbWidth() * 2.0 + entity.getBbWidth(); }

    public boolean canUse() {
        LivingEntity target = mob.getTargetUnchecked();
        if (target == null || !target.isAlive()) return false;
        path = mob.getNavigation().createPath(target, 0);
        // Starts when a path exists or when the target is already in reach.
        return path != null || reach(target) >= mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
    }

    public boolean canContinueToUse() {
        LivingEntity target = mob.getTargetUnchecked();
        return target != null && target.isAlive() && !mob.getNavigation().isDone();
    }

    public void start() {
        mob.getNavigation().moveTo(path, 0.6f);
        delay = 0;
    }

    public void stop() {
        if (mob.getTargetUnchecked() instanceof Player player && (player.isSpectator() || player.getAbilities().instabuild)) // stop chasing creative/spectators
            mob.setTarget(null);
        mob.getNavigation().stop();
    }

    public boolean requiresUpdateEveryTick() { return true; }

    public void tick() {
        LivingEntity target = mob.getTargetUnchecked();
        if (target == null) {
            stop();
            return;
        }
        double distSq = mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
        mob.getLookControl().setLookAt(target, 30, 30);
        delay--;
        // Re-planning needs sight of the target and an expired delay, plus one of three things: no
        // recorded position yet (all zero), the target having moved at least 1 block from the
        // recorded one, or a 5% roll.
        if (mob.getSensing().hasLineOfSight(target) && delay <= 0
                && (x == 0 && y == 0 && z == 0 || target.distanceToSqr(x, y, z) >= 1 || mob.getRandom().nextFloat() < 0.05f)) {
            x = target.getX();
            y = target.getBoundingBox().minY;
            z = target.getZ();
            // The delay is 4 to 10 ticks, 10 more beyond 32 blocks, 5 more inside 16 blocks, and
            // 15 more when no path is found. The wanted position is set only when a path was
            // found.
            delay = 4 + mob.getRandom().nextInt(7);
            if (distSq > 32 * 32) delay += 10;
            else if (distSq < 16 * 16) delay += 5;
            if (!mob.getNavigation().moveTo(target, 0.6f))
                delay += 15;
            else
                mob.getMoveControl().setWantedPosition(x, y, z, 0.6f);
        }
        if (cooldown > 0) cooldown--;
        // The cooldown is lowered before this check, so hits land exactly 20 ticks apart.
        if (distSq <= reach(target) & cooldown <= 0) {
            cooldown = 20;
            mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
            mob.doHurtTarget((ServerLevel) mob.level(), target);
        }
    }
}
