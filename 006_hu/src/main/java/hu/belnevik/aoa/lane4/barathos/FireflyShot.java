/*
 * Flies a staff shot by hand each tick and makes it burst on entity hits. Each tick it moves one
 * velocity step, casting first against block colliders and then against entities along the
 * shortened path, and only the server acts on an impact. A successful hit deals 11 damage through
 * OriginalHunterMagic.hurt, sets the target alight for five seconds and spawns one to seven child
 * shots that fly upward from where this shot was at the start of the tick. Each child remembers
 * the entity that spawned it and will not split again on that same entity.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.hunter.OriginalHunterMagic;
import hu.belnevik.aoa.hunter.OriginalHunterParticles;

import java.util.Random;
import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

final class FireflyShot extends Projectile {
    /**
     * Shared by every shot. It supplies the random spread of child velocities and the number of
     * children.
     */
    private static final Random STAFF_RANDOM = new Random();
    /**
     * UUID of the entity whose hit created this shot, or null for a shot fired straight from the
     * player. A hit on this entity still damages and ignites it but never splits.
     */
    private UUID previousTarget;
    /**
     * Only the two spawning constructors set this, so a shot built from the type constructor alone
     * is discarded on its first server tick.
     */
    private boolean armed;

    FireflyShot(EntityType<? extends FireflyShot> type, Level level) {
        super(type, level);
    }

    FireflyShot(Player player, InteractionHand hand) {
        this(BarathosStaffs.FIREFLY.get(), player.level());
        setOwner(player);
        armed = true;
        boolean mainHand = hand == InteractionHand.MAIN_HAND;
        boolean rightMainArm = player.getMainArm() == HumanoidArm.RIGHT;
        // True exactly when the hand in use is on the player's right, either the main hand with a
        // right main arm or the off hand with a left main arm. That case gets the negative
        // sideways offset.
        boolean rightSide = mainHand == rightMainArm;
        // Converts the yaw from degrees to radians for Mth.cos and Mth.sin.
        float yaw = player.getYRot() * ((float) Math.PI / 180F);
        float side = rightSide ? -0.4F : 0.4F;
        // Starts 0.4 blocks to the side of the player's facing and 0.2 below eye height, so the
        // shot appears to leave the held staff.
        setPos(player.getX() + Mth.cos(yaw) * side, player.getEyeY() - 0.2D,
                player.getZ() + Mth.sin(yaw) * side);
        Vec3 look = player.getLookAngle();
        // Speed is 3.0 with an inaccuracy of 1.0, so the velocity has a length of about 3 blocks
        // per tick.
        shoot(look.x, look.y, look.z, 3.0F, 1.0F);
        // Moves half a velocity step forward, about 1.5 blocks, so the first collision cast starts
        // clear of the shooter.
        setPos(position().add(getDeltaMovement().scale(0.5D)));
    }

    private FireflyShot(LivingEntity owner, Vec3 origin, UUID target) {
        this(BarathosStaffs.FIREFLY.get(), owner.level());
        setOwner(owner);
        armed = true;
        previousTarget = target;
        setPos(origin);
        // Child velocity is 1.4 straight up plus a Gaussian sideways spread with a standard
        // deviation of 0.35 on x and z. Drag and gravity later bend it back down.
        setDeltaMovement(STAFF_RANDOM.nextGaussian() * 0.350D, 1.400D, STAFF_RANDOM.nextGaussian() * 0.350D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    public void tick() {
        // Runs only the base entity tick, because movement and collision are done by hand below.
        baseTick();
        // Applies to the server only. The shot lives until tickCount passes 61, so its flight is
        // bounded to roughly three seconds.
        if (level() instanceof ServerLevel && (!armed || tickCount > 61)) {
            discard();
            return;
        }
        Vec3 from = position();
        Vec3 speed = getDeltaMovement();
        Vec3 to = from.add(speed);
        // Casts against block collision shapes and ignores fluids, so shots pass through water and
        // lava.
        BlockHitResult hitResult = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // A block hit shortens the segment, so entities behind the wall are not considered.
        Vec3 target = hitResult.getType() == HitResult.Type.MISS ? to : hitResult.getLocation();
        // Sweeps the box along the velocity, grows it by 0.5 and uses a 0.3 margin per entity. It
        // skips the owner and anything that cannot be picked.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, target,
                getBoundingBox().expandTowards(speed).inflate(0.5D), entity -> entity != getOwner() && entity.isPickable(), 0.3F);
        // An entity hit takes precedence over a block hit on the same tick.
        HitResult resolvedHit = entityHit == null ? hitResult : entityHit;
        // When the Forge impact event reports cancellation, the shot ignores the hit and keeps
        // flying.
        if (level() instanceof ServerLevel level && resolvedHit.getType() != HitResult.Type.MISS
                && !ForgeEventFactory.onProjectileImpact(this, resolvedHit)) {
            // Fire and splitting need an entity hit, a living owner and a hurt call that reports
            // success. Block hits and rejected damage only end the shot.
            if (resolvedHit instanceof EntityHitResult entityResult
                    && getOwner() instanceof LivingEntity owner
                    && OriginalHunterMagic.hurt(level, this, owner, entityResult.getEntity(), 11.0F)) {
                Entity hit = entityResult.getEntity();
                hit.igniteForSeconds(5.0F);
                if (!hit.getUUID().equals(previousTarget)) {
                    // the bound is rolled again on every pass
                    for (int count = 0; count < STAFF_RANDOM.nextInt(7) + 1; count++) {
                        // Children start from the shot's position before this tick's move, not
                        // from the impact point.
                        level.addFreshEntity(new FireflyShot(owner, from, hit.getUUID()));
                    }
                }
            }
            // Any resolved hit ends the shot, whether or not damage landed.
            discard();
            return;
        }
        setPos(to);
        // Applies a drag of 0.99 and gravity of 0.05 per tick. For example, a vertical speed of
        // 1.4 becomes 1.4 × 0.99 − 0.05 = 1.336.
        setDeltaMovement(speed.scale(0.99D).add(0.0D, -0.05D, 0.0D));
        if (level().isClientSide()) {
            // Client only: leaves one trail particle with zero velocity at the current position
            // every tick.
            level().addParticle(OriginalHunterParticles.options(false, 0xFFA500, 100, 3, 3), getX(), getY(), getZ(), 0D, 0D, 0D);
        }
    }
}
