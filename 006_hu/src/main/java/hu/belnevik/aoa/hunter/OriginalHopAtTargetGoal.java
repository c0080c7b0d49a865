/*
 * A goal that makes a grounded mob leap toward its target. canUse caches the target for start,
 * which sets the jump velocity once. The goal then stays active while the mob is airborne and
 * holds the MOVE and LOOK flags, so goals needing them can't run until it lands.
 */
package hu.belnevik.aoa.hunter;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class OriginalHopAtTargetGoal extends Goal {
    private final Mob mob;
    private final float hopVelocity;
    private LivingEntity target;

    public OriginalHopAtTargetGoal(Mob mob, float hopVelocity) {
        this.mob = mob;
        this.hopVelocity = hopVelocity;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        this.target = this.mob.getTargetUnchecked();
        if (this.target == null) return false;
        return this.mob.onGround()
            && this.mob.getRandom().nextInt(5) == 0
            && this.mob.distanceToSqr(this.target) <= 32.0;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.onGround();
    }

    @Override
    public void start() {
        double dx = this.target.getX() - this.mob.getX();
        double dz = this.target.getZ() - this.mob.getZ();
        float length = (float) Math.sqrt(dx * dx + dz * dz);
        Vec3 motion = this.mob.getDeltaMovement();
        // Adds a push of length 0.08 toward the target plus a tenth of the current horizontal
        // motion; a target 3 east and 4 south gives +0.048 and +0.064.
        this.mob.setDeltaMovement(
            motion.x + (dx / length * 0.4D * 0.2F + motion.x * 0.1F),
            this.hopVelocity,
            motion.z + (dz / length * 0.4D * 0.2F + motion.z * 0.1F)
        );
    }
}
