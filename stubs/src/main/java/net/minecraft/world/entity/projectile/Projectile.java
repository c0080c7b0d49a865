// Stand-in for Minecraft's Projectile: an owned, shot entity that finds what it hits along its
// motion each tick and reacts in onHit.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements net.minecraft.world.entity.TraceableEntity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner == null && ownerUUID != null && level() instanceof ServerLevel server) cachedOwner = server.getEntity(ownerUUID);
        return cachedOwner;
    }

    /** Sets the motion along (x, y, z) at the given speed, with gaussian spread scaled by inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(direction);
        double horizontal = direction.horizontalDistance();
        setYRot((float) Math.toDegrees(Math.atan2(direction.x, direction.z)));
        setXRot((float) Math.toDegrees(Math.atan2(direction.y, horizontal)));
        hasBeenShot = true;
    }

    /** Shoots along the shooter's rotation and adds the shooter's own horizontal motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 own = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(own.x, shooter.onGround() ? 0.0 : own.y, own.z));
    }

    protected boolean canHitEntity(Entity target) {
        if (target == this || !target.isAlive() || !target.isPickable()) return false;
        return target != getOwner() || leftOwner;
    }

    @Override public void tick() {
        if (!leftOwner) {
            Entity owner = getOwner();
            leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox());
        }
        super.tick();
    }

    /** The nearest entity or solid block on the move from the current position by the current motion. */
    protected HitResult findHitOnMove() {
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        double best = Double.MAX_VALUE;
        HitResult hit = null;
        // Samples the path every quarter block, so a block crossed only between two points is
        // missed; for example, a motion length of 1.3 gives ceil(5.2) = 6 points. Minecraft clips
        // the whole segment against block shapes instead.
        int steps = Math.max(1, (int) Math.ceil(motion.length() * 4));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.add(motion.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            // Any non-air block counts, including water and plants without collision, whereas
            // Minecraft clips against collision shapes and ignores fluids.
            if (!level().getBlockState(pos).isAir()) {
                best = from.distanceToSqr(point);
                hit = new BlockHitResult(point, Direction.getApproximateNearest(-motion.x, -motion.y, -motion.z), pos, false);
                break;
            }
        }
        for (Entity target : level().getEntities(this, getBoundingBox().inflate(Math.abs(motion.x), Math.abs(motion.y), Math.abs(motion.z)).inflate(1.0))) {
            if (!canHitEntity(target)) continue;
            var clip = target.getBoundingBox().inflate(0.3).clip(from, to);
            if (clip.isPresent() && from.distanceToSqr(clip.get()) < best) {
                best = from.distanceToSqr(clip.get());
                hit = new EntityHitResult(target, clip.get());
            }
        }
        return hit;
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * The owner's UUID is not written, unlike Minecraft, which saves it, so a reloaded projectile
     * has no owner.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("HasBeenShot", hasBeenShot);
        output.putBoolean("LeftOwner", leftOwner);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        hasBeenShot = input.getBooleanOr("HasBeenShot", false);
        leftOwner = input.getBooleanOr("LeftOwner", false);
    }

    /** Turns the projectile to face the way it moves. */
    protected void updateRotation() {
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        double horizontal = motion.horizontalDistance();
        // Rotation snaps straight to the motion, where Minecraft eases it towards that angle each
        // tick.
        setXRot((float) (Math.atan2(motion.y, horizontal) * 180.0 / Math.PI));
        setYRot((float) (Math.atan2(motion.x, motion.z) * 180.0 / Math.PI));
    }
}
