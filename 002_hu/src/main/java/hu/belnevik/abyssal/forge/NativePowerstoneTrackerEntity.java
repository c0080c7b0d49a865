/*
 * A thrown tracker entity that flies toward a target chosen by moveTowards. Each tick it turns to
 * face its velocity, lets the server re-steer through NativePowerstoneTrackerFlight, and shows
 * bubbles or smoke on the client. After its lifetime the server removes it and either drops the
 * item or plays a break effect. It cannot be attacked or damaged and renders at full brightness.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class NativePowerstoneTrackerEntity extends Entity implements ItemSupplier {
    /**
     * The target, tick count and drop choice are not written by the save methods, so a reloaded
     * entity starts with them at their defaults.
     */
    private double targetX;
    private double targetY;
    private double targetZ;
    private int elapsed;
    private boolean drop;

    public NativePowerstoneTrackerEntity(final EntityType<? extends NativePowerstoneTrackerEntity> type, final Level level) { super((EntityType<? extends Entity>) type, level); }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) { }

    @Override
    public ItemStack getItem() { return new ItemStack(NativePowerstoneTracker.ITEM.get()); }

    /**
     * target may cap the goal at a point 12 blocks away. nextInt(5) gives 0 to 4, and drops is
     * true for 1 to 4, so the item drops four times in five.
     */
    public void moveTowards(final BlockPos target) {
        var point = NativePowerstoneTrackerFlight.target(getX(), getY(), getZ(), target.getX(), target.getY(), target.getZ());
        targetX = point.x();
        targetY = point.y();
        targetZ = point.z();
        elapsed = 0;
        drop = NativePowerstoneTrackerFlight.drops(random.nextInt(5));
    }

    public int elapsed() { return elapsed; }

    /**
     * Rotation is set here only while both previous rotations are still zero, which in practice
     * means the first motion update.
     */
    public void lerpMotion(final Vec3 movement) {
        setDeltaMovement(movement);
        if (xRotO == 0.0F && yRotO == 0.0F) {
            var horizontal = (float) Math.sqrt(movement.x * movement.x + movement.z * movement.z);
            xRotO = (float) (Mth.atan2(movement.y, horizontal) * 180.0D / Math.PI);
            setXRot(xRotO);
            yRotO = (float) (Mth.atan2(movement.x, movement.z) * 180.0D / Math.PI);
            setYRot(yRotO);
        }
    }

    @Override
    public void tick() {
        super.tick();
        var movement = getDeltaMovement();
        var destination = position().add(movement);
        var horizontal = (float) Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        setYRot((float) (Mth.atan2(movement.x, movement.z) * 180.0D / Math.PI));
        setXRot((float) (Mth.atan2(movement.y, horizontal) * 180.0D / Math.PI));
        while (getXRot() - xRotO < -180.0F) xRotO -= 360.0F;
        while (getXRot() - xRotO >= 180.0F) xRotO += 360.0F;
        while (getYRot() - yRotO < -180.0F) yRotO -= 360.0F;
        while (getYRot() - yRotO >= 180.0F) yRotO += 360.0F;
        // Eases each rotation 20% of the way toward its new value per tick.
        setXRot(xRotO + (getXRot() - xRotO) * 0.2F);
        setYRot(yRotO + (getYRot() - yRotO) * 0.2F);

        if (!level().isClientSide()) {
            // Distances are measured from where this tick's motion will place the entity, not from
            // its current position.
            var deltaX = targetX - destination.x;
            var deltaZ = targetZ - destination.z;
            // The last argument is the horizontal heading in radians toward the target; the
            // steered speed is split along it.
            var point = NativePowerstoneTrackerFlight.steer(movement.x, movement.y, movement.z, deltaX, deltaZ, destination.y, targetY, (float) Mth.atan2(deltaZ, deltaX));
            movement = new Vec3(point.x(), point.y(), point.z());
            setDeltaMovement(movement);
        }

        // Particles appear only on the client and only when NativeShadowConfig.particles() allows
        // them.
        if (level().isClientSide() && NativeShadowConfig.particles()) {
            if (isInWater()) {
                for (int i = 0; i < 4; i++) {
                    level().addParticle(ParticleTypes.BUBBLE, destination.x - movement.x * 0.25, destination.y - movement.y * 0.25, destination.z - movement.z * 0.25, movement.x, movement.y, movement.z);
                }
            } else {
                // Smoke starts a quarter step behind, up to 0.3 off sideways on x and z, and 0.5
                // lower.
                level().addParticle(ParticleTypes.SMOKE, destination.x - movement.x * 0.25 + random.nextDouble() * 0.6D - 0.3D, destination.y - movement.y * 0.25 - 0.5D, destination.z - movement.z * 0.25 + random.nextDouble() * 0.6D - 0.3D, movement.x, movement.y, movement.z);
            }
        }
        // The position moves only after the particles are placed, so they use the old motion.
        setPos(destination);
        // The counter is incremented before the check, so removal happens on the 81st server tick
        // after moveTowards.
        if (level() instanceof ServerLevel level && NativePowerstoneTrackerFlight.expired(++elapsed)) {
            // getX and the other position reads still work after discard, so the dropped item
            // appears at the final position.
            discard();
            if (drop) {
                level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), getItem()));
            } else {
                // eye-of-ender break effect
                level.levelEvent(2003, blockPosition(), 0);
            }
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(final double distance) {
        // Example: with a box size of 0.25, range is 1 × 64 = 64 blocks, compared against the
        // squared distance as 4096.
        var range = getBoundingBox().getSize() * 4D;
        // A NaN box size falls back to 4 before scaling.
        if (Double.isNaN(range)) range = 4D;
        range *= 64D;
        return distance < range * range;
    }

    @Override
    public float getLightLevelDependentMagicValue() { return 1.0F; }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) { return false; }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) { }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) { }
}
