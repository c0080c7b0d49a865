// Stand-in for Minecraft's ThrowableProjectile: a thrown projectile that flies with drag and gravity
// and calls onHit on the first thing in its way.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Flies with a fixed 0.99 drag even in water, where Minecraft slows throwables by 0.8 per tick.
 */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level);
        setOwner(owner);
    }

    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override public void tick() {
        super.tick();
        if (isRemoved()) return;
        HitResult hit = findHitOnMove();
        if (hit != null) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(position().add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -getDefaultGravity(), 0.0));
    }
}
