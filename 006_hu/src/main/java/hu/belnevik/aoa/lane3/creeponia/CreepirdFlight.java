/*
 * Supplies the Creepird's flight: a move control that nudges velocity toward a wanted point only
 * when a straight sweep to it is clear, plus three goals that drive it. Roam picks a random nearby
 * point whenever the current one is reached, unset or far off. Face turns the body toward the
 * target or along its direction of travel. Strike paths to the target, refreshes the wanted point
 * and attacks on a cooldown. The goals reach Move only through setWantedPosition and the
 * navigation, so Move must be the mob's move control.
 */
package hu.belnevik.aoa.lane3.creeponia;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class CreepirdFlight {
    private CreepirdFlight() {
    }

    static final class Move extends MoveControl {
        /**
         * Ticks to skip between steering checks.
         */
        private int cooldown;

        Move(Mob mob) {
            super(mob);
        }

        @Override public void tick() {
            // Because of the post-decrement, a cooldown of k skips k ticks and ends at -1, so
            // adding 2 to 6 makes the next wait 1 to 5 ticks.
            if (operation != Operation.MOVE_TO || cooldown-- > 0) return;
            cooldown += mob.getRandom().nextInt(5) + 2;
            Vec3 delta = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
            double length = delta.length();
            // Points closer than 0.0001 or farther than 60 blocks are dropped, leaving Roam to
            // choose a new one.
            if (length < 0.0001D || length > 60.0D) {
                operation = Operation.WAIT;
                return;
            }
            // Sweep the bounding box along the path and give up on the first collision
            Vec3 step = delta.scale(1.0D / length);
            AABB box = mob.getBoundingBox();
            // One unit step per whole block of distance: a length of 5.5 tests five boxes, and a
            // length under 1 block tests none.
            for (int index = 1; index < length; index++) {
                box = box.move(step);
                if (!mob.level().noCollision(mob, box)) {
                    operation = Operation.WAIT;
                    return;
                }
            }
            // Adds 0.1 along the unit direction; the 0.91 air drag in travel keeps repeated pushes
            // bounded.
            mob.setDeltaMovement(mob.getDeltaMovement().add(step.scale(0.1D)));
        }
    }

    static final class Roam extends Goal {
        private final Creepird mob;

        Roam(Creepird mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override public boolean canUse() {
            MoveControl move = mob.getMoveControl();
            double distance = mob.distanceToSqr(move.getWantedX(), move.getWantedY(), move.getWantedZ());
            // Distances are squared, so the goal fires within 1 block or beyond 60 blocks (3600).
            return !move.hasWanted() || distance < 1.0D || distance > 3600.0D;
        }

        /**
         * One-shot: start sets a point and the goal ends at once.
         */
        @Override public boolean canContinueToUse() { return false; }

        @Override public void start() {
            RandomSource random = mob.getRandom();
            double x = mob.getX() + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
            // The vertical offset lies in [-24, 8), so roaming drifts downward.
            double y = mob.getY() + (random.nextFloat() * 2.0F - 1.5F) * 16.0F;
            double z = mob.getZ() + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
            LivingEntity target = mob.getTargetUnchecked();
            // With a target, only points within follow range of it are accepted; otherwise the old
            // wanted point stays.
            if (target == null || Math.sqrt(target.distanceToSqr(x, y, z)) < mob.getAttributeValue(Attributes.FOLLOW_RANGE))
                mob.getMoveControl().setWantedPosition(x, y, z, 1.0D);
        }
    }

    static final class Face extends Goal {
        private final Creepird mob;

        Face(Creepird mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override public boolean canUse() { return true; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            LivingEntity target = mob.getTargetUnchecked();
            // Beyond 64 blocks the current facing is kept.
            if (target != null && target.distanceToSqr(mob) >= 64.0D * 64.0D) return;
            // Without a target it faces along its horizontal velocity.
            double x = target == null ? mob.getDeltaMovement().x : target.getX() - mob.getX();
            double z = target == null ? mob.getDeltaMovement().z : target.getZ() - mob.getZ();
            mob.setYRot((float) -Math.toDegrees(Mth.atan2(x, z)));
            mob.yBodyRot = mob.getYRot();
        }
    }

    static final class Strike extends Goal {
        private final Creepird mob;
        private Path path;
        private int cooldown;
        private int delay;
        private double x, y, z;

        Strike(Creepird mob) { this.mob = mob; }
        /**
         * The result is compared with a squared distance: widths of 1.0 and 0.6 give 4.6, which is
         * about 2.1 blocks.
         */
        private double reach(LivingEntity target) { return 4.0D * mob.getBbWidth() * mob.getBbWidth() + target.getBbWidth(); }
        private double distance(LivingEntity target) { return mob.distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ()); }

        @Override public boolean canUse() {
            LivingEntity target = mob.getTargetUnchecked();
            if (target == null || !target.isAlive()) return false;
            path = mob.getNavigation().createPath(target, 0);
            // Usable with a path, or without one when the target is already in reach.
            return path != null || reach(target) >= distance(target);
        }

        @Override public boolean canContinueToUse() {
            LivingEntity target = mob.getTargetUnchecked();
            // Ends when navigation finishes, so a completed path returns control until canUse
            // finds a path again.
            return target != null && target.isAlive() && !mob.getNavigation().isDone();
        }

        @Override public void start() {
            if (path != null) mob.getNavigation().moveTo(path, 0.6F);
            delay = 0;
        }

        @Override public void stop() {
            // Drops creative or spectator player targets so that it stops chasing them.
            if (mob.getTargetUnchecked() instanceof Player player && (player.isSpectator() || player.isCreative()))
                mob.setTarget(null);
            mob.getNavigation().stop();
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            LivingEntity target = mob.getTargetUnchecked();
            if (target == null) { stop(); return; }
            double distance = distance(target);
            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
            delay--;
            // Repaths only when the target is in sight and the delay has run out. The target must
            // also have moved a block from the last mark, or no mark exists yet, or a 5% chance
            // passes.
            if (mob.getSensing().hasLineOfSight(target) && delay <= 0
                    && (x == 0.0D && y == 0.0D && z == 0.0D || target.distanceToSqr(x, y, z) >= 1.0D
                    || mob.getRandom().nextFloat() < 0.05F)) {
                x = target.getX(); y = target.getBoundingBox().minY; z = target.getZ();
                // The base delay is 4 to 10 ticks, plus 10 beyond 32 blocks or plus 5 within 16.
                delay = 4 + mob.getRandom().nextInt(7);
                if (distance > 32.0D * 32.0D) delay += 10;
                else if (distance < 16.0D * 16.0D) delay += 5;
                // Success also sets the move control's wanted point; a failed navigation backs off
                // 15 more ticks.
                if (mob.getNavigation().moveTo(target, 0.6F)) mob.getMoveControl().setWantedPosition(x, y, z, 0.6F);
                else delay += 15;
            }
            if (cooldown > 0) cooldown--;
            // Attacks at most every 20 ticks; a landed hit makes the Creepird explode and vanish.
            if (distance <= reach(target) && cooldown <= 0 && mob.level() instanceof ServerLevel level) {
                cooldown = 20;
                mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
                mob.doHurtTarget(level, target);
            }
        }
    }
}
