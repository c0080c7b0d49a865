/*
 * Gives the base projectile used by ranged attackers, with its own flight step and hit detection.
 * tick casts a ray against blocks, then sweeps nearby pickable entities with intercept to find the
 * closest one hit. It ignores whatever the projectile overlaps in its first ticks. Hits go through
 * the Forge impact event to onHit, which forwards entity and block impacts to the shooter's
 * callbacks. After that, the projectile moves, turns toward its velocity, and applies drag and
 * gravity.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class OriginalMobProjectile extends Projectile
{
    /**
     * Null when built from the type and level alone; onHit then forwards nothing, and entity hits
     * leave the projectile alive.
     */
    private OriginalRangedAttacker shooter;
    private final float gravity;
    /**
     * The entity the projectile overlapped at launch, skipped until it has been absent for a few
     * ticks; ignoreTime counts that grace period.
     */
    private Entity ignored;
    private int ignoreTime;

    protected OriginalMobProjectile( EntityType<? extends OriginalMobProjectile> type, Level level, float gravity )
    {
        super(type, level);
        this.gravity = gravity;
    }

    protected OriginalMobProjectile( EntityType<? extends OriginalMobProjectile> type, OriginalRangedAttacker shooter, float gravity )
    {
        // The projectile starts 0.1 below the shooter's eye height at its horizontal position.
        this(type, shooter.actor().level(), gravity);
        this.shooter = shooter;
        LivingEntity actor = shooter.actor();
        setOwner(actor);
        setPos(actor.getX(), actor.getEyeY() - 0.1F, actor.getZ());
    }

    @Override protected void defineSynchedData( SynchedEntityData.Builder data )
    {
    }

    /**
     * Normalises the direction, adds Gaussian jitter scaled by 0.0075 × inaccuracy, then scales by
     * velocity; for (3, 0, 4) at velocity 1.6 and no jitter the motion is (0.96, 0, 1.28).
     */
    @Override public void shoot( double x, double y, double z, float velocity, float inaccuracy )
    {
        float length = (float)Math.sqrt(x*x + y*y + z*z);
        x /= length; y /= length; z /= length;
        x += random.nextGaussian() * 0.0075F * inaccuracy;
        y += random.nextGaussian() * 0.0075F * inaccuracy;
        z += random.nextGaussian() * 0.0075F * inaccuracy;
        x *= velocity; y *= velocity; z *= velocity;
        setDeltaMovement(x, y, z);
        float horizontal = (float)Math.sqrt(x*x + z*z);
        // The atan2 results are converted from radians to degrees; the previous rotations are set
        // equal so the first frame does not interpolate from zero.
        setYRot((float)(Mth.atan2(x, z) * Mth.RAD_TO_DEG));
        setXRot((float)(Mth.atan2(y, horizontal) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    @Override public void tick()
    {
        baseTick();
        Vec3 position = position();
        Vec3 movement = getDeltaMovement();
        Vec3 endPosition = position.add(movement);
        // Blocks are checked first, so the entity sweep is cut short at the block hit point and an
        // entity behind a wall is not hit.
        HitResult hit = level().clip(new ClipContext(position, endPosition, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 endLocation = hit.getType() == HitResult.Type.MISS ? endPosition : hit.getLocation();
        Entity nearest = null;
        double nearestDistance = 0.0;
        boolean ignoredStillPresent = false;
        // Candidates come from the box swept along this tick's motion and grown by 1 in every
        // direction.
        for(Entity candidate : level().getEntities(this, getBoundingBox().expandTowards(movement).inflate(1.0)))
        {
            if(!candidate.isPickable()) continue;
            if(candidate == ignored)
            {
                ignoredStillPresent = true;
                continue;
            }
            // During the first two ticks of an owned projectile, the first pickable entity found
            // is taken as the one to ignore instead of being hit.
            if(getOwner() != null && tickCount < 2 && ignored == null)
            {
                ignored = candidate;
                ignoredStillPresent = true;
                continue;
            }
            Vec3 intercept = intercept(candidate.getBoundingBox().inflate(0.3F), position, endLocation);
            if(intercept == null) continue;
            double distance = position.distanceToSqr(intercept);
            // A nearestDistance of 0 marks that no entity has been found yet, so the first
            // intercept is always kept.
            if(distance < nearestDistance || nearestDistance == 0.0)
            {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        if(ignored != null)
        {
            // While the ignored entity still overlaps, the timer is held at 2; after it leaves,
            // the post-decrement clears it on the third absent tick (2, 1, then 0).
            if(ignoredStillPresent) ignoreTime = 2;
            else if(ignoreTime-- <= 0) ignored = null;
        }
        // An entity hit replaces the block hit even when the block was reached first along the
        // ray.
        if(nearest != null) hit = new EntityHitResult(nearest);
        // onHit runs only when the Forge impact event does not cancel it.
        if(hit.getType() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit))
        {
            setPos(hit.getLocation());
            onHit(hit);
        }
        // The projectile always advances the full step; a hit that does not discard it lets it
        // keep flying.
        setPos(endPosition);
        originalRotation(movement);
        float friction = isInWater() ? 0.8F : 0.99F;
        if(isInWater())
        {
            for(int i = 0; i < 4; ++i) level().addParticle(ParticleTypes.BUBBLE, getX() - movement.x * 0.25, getY() - movement.y * 0.25, getZ() - movement.z * 0.25, movement.x, movement.y, movement.z);
        }
        // Drag is 0.8 in water and 0.99 otherwise, then gravity is subtracted; with gravity 0.075,
        // a vertical speed of 0.5 becomes 0.42.
        setDeltaMovement(movement.scale(friction).add(0.0, isNoGravity() ? 0.0 : -gravity, 0.0));
        // Projectiles that never hit anything are removed after 500 ticks.
        if(tickCount > 500) discard();
    }

    @Override protected void onHit( HitResult hit )
    {
        // Impacts take effect only on the server; on the client the projectile simply keeps
        // moving.
        if(!(level() instanceof ServerLevel level)) return;
        // Non-solid blocks such as grass are passed through without discarding.
        if(hit instanceof BlockHitResult bh && !level.getBlockState(bh.getBlockPos()).isSolid()) return;
        if(hit instanceof EntityHitResult eh)
        {
            // A hit on the shooter itself, or any entity hit with no shooter, returns before
            // discard, so the projectile flies on.
            if(shooter == null || eh.getEntity() == shooter.actor()) return;
            shooter.onProjectileEntityImpact(this, eh.getEntity());
        }
        if(hit instanceof BlockHitResult bh && shooter != null) shooter.onProjectileBlockImpact(this, bh);
        discard();
    }

    /**
     * The projectile cannot be damaged or knocked aside by attacks.
     */
    @Override public boolean hurtServer( ServerLevel level, DamageSource source, float damage )
    {
        return false;
    }

    @Override public boolean ignoreExplosion( Explosion explosion )
    {
        return true;
    }

    @Override public boolean shouldRenderAtSqrDistance( double distance )
    {
        // The render range is the box's average edge length × 4 × 64, compared squared; a 0.25 box
        // gives 64, so it is visible within 4096 squared distance. A NaN size falls back to 4.
        double size = getBoundingBox().getSize() * 4.0;
        if(Double.isNaN(size)) size = 4.0;
        size *= 64.0;
        return distance < size * size;
    }

    /**
     * Unwraps the previous angles to within 180° of the new heading, then moves 20% of the way
     * each tick; a previous yaw of 170 toward -170 becomes -190, then -186.
     */
    private void originalRotation( Vec3 movement )
    {
        float horizontal = (float)Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        float yaw = (float)(Mth.atan2(movement.x, movement.z) * Mth.RAD_TO_DEG);
        float pitch = (float)(Mth.atan2(movement.y, horizontal) * Mth.RAD_TO_DEG);
        while(pitch - xRotO < -180.0F) xRotO -= 360.0F;
        while(pitch - xRotO >= 180.0F) xRotO += 360.0F;
        while(yaw - yRotO < -180.0F) yRotO -= 360.0F;
        while(yaw - yRotO >= 180.0F) yRotO += 360.0F;
        setXRot(xRotO + (pitch - xRotO) * 0.2F);
        setYRot(yRotO + (yaw - yRotO) * 0.2F);
    }

    /**
     * Returns the point where the segment first crosses a face of the box, nearest to from, or
     * null if it crosses none; a segment lying wholly inside the box also gives null.
     */
    static Vec3 intercept( AABB box, Vec3 from, Vec3 to )
    {
        Vec3 result = null;
        double distance = Double.POSITIVE_INFINITY;
        double[] start = {from.x, from.y, from.z};
        double[] end = {to.x, to.y, to.z};
        double[] minimum = {box.minX, box.minY, box.minZ};
        double[] maximum = {box.maxX, box.maxY, box.maxZ};
        for(int axis = 0; axis < 3; ++axis) for(int side = 0; side < 2; ++side)
        {
            double delta = end[axis] - start[axis];
            // Axes along which the segment barely moves are skipped, which avoids dividing by a
            // near-zero delta.
            if(delta * delta < 1.0E-7F) continue;
            double time = ((side == 0 ? minimum[axis] : maximum[axis]) - start[axis]) / delta;
            // The time is the fraction along the segment at which it reaches that face plane; only
            // 0 to 1 lies on the segment.
            if(time < 0.0 || time > 1.0) continue;
            double[] coordinates = {start[0] + (end[0] - start[0]) * time, start[1] + (end[1] - start[1]) * time, start[2] + (end[2] - start[2]) * time};
            int first = (axis + 1) % 3;
            int second = (axis + 2) % 3;
            // The crossing counts only if the point lies within the face's bounds on the other two
            // axes, edges included.
            if(!(coordinates[first] < minimum[first]) && !(coordinates[first] > maximum[first]) && !(coordinates[second] < minimum[second]) && !(coordinates[second] > maximum[second]))
            {
                Vec3 point = new Vec3(coordinates[0], coordinates[1], coordinates[2]);
                double pointDistance = from.distanceToSqr(point);
                if(pointDistance < distance)
                {
                    result = point;
                    distance = pointDistance;
                }
            }
        }
        return result;
    }
}
