/*
 * Drives a mob toward its current target and strikes it in melee. canUse plans a path and hands it
 * to start, which begins moving along it. tick then repaths on a randomized delay while the target
 * is visible. It also lands a hit whenever the target is within reach and the 20-tick cooldown has
 * run out. The goal ends once navigation finishes or the target is gone or dead, and stop halts
 * navigation and drops a spectator or creative-mode player as target.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.pathfinder.Path;

final class OriginalFlyingMeleeGoal extends Goal {
    final Mob mob;
    Path path;
    int cooldown;
    int delay;
    double x;
    double y;
    double z;
    OriginalFlyingMeleeGoal(Mob mob) {
        this.mob = mob;
    }
    /**
     * The result is compared against squared distances; a mob and target each 0.6 wide give
     * 0.6*2*0.6*2 + 0.6 = 2.04, about 1.43 blocks.
     */
    double reach(LivingEntity target) {
        return mob.getBbWidth() * 2.0 * mob.getBbWidth() * 2.0 + target.getBbWidth();
    }
    @Override
    public boolean canUse() {
        var target = mob.getTargetUnchecked();
        if (target == null || !target.isAlive()) return false;
        path = mob.getNavigation().createPath(target, 0);
        // Even with no path, the goal may start if the target is already within reach.
        return path != null || reach(target) >= mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
    }
    @Override
    public boolean canContinueToUse() {
        var target = mob.getTargetUnchecked();
        return target != null && target.isAlive() && !mob.getNavigation().isDone();
    }
    @Override public void start() {
        mob.getNavigation().moveTo(path, 0.6f);
        delay = 0;
    }
    @Override public void stop() {
        if (mob.getTargetUnchecked() instanceof Player p && (p.isSpectator() || p.getAbilities().instabuild))
            mob.setTarget(null);
        mob.getNavigation().stop();
    }
    @Override public boolean requiresUpdateEveryTick() { return true; }
    @Override public void tick() {
        var target = mob.getTargetUnchecked();
        if (target == null) { stop(); return; }
        var distance = mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ());
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        delay--;
        // Repath only when the target is visible and the delay has elapsed, and either no position
        // is stored yet (all zero), the target has moved at least one block from it, or a 5% roll
        // succeeds.
        if (mob.getSensing().hasLineOfSight(target) && delay <= 0
            && ((x == 0 && y == 0 && z == 0 || target.distanceToSqr(x, y, z) >= 1 || mob.getRandom().nextFloat() < 0.05f))) {
            x = target.getX();
            y = target.getBoundingBox().minY;
            z = target.getZ();
            // The base delay is 4 to 10 ticks, lengthened by 10 beyond 32 blocks, by 5 within 16,
            // and by 15 more when no route is found.
            delay = 4 + mob.getRandom().nextInt(7);
            if (distance > 32 * 32) delay += 10;
            else if (distance < 16 * 16) delay += 5;
            if (!mob.getNavigation().moveTo(target, 0.6f)) delay += 15;
            else mob.getMoveControl().setWantedPosition(x, y, z, 0.6f);
        }
        if (cooldown > 0) cooldown--;
        // Distance is measured to the target's feet, as in canUse.
        if (distance <= reach(target) & cooldown <= 0) {
            cooldown = 20;
            mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
            mob.doHurtTarget((ServerLevel) mob.level(), target);
        }
    }
}
