/*
 * Moves hunter mobs each tick by choosing one of four motion models: water, lava, elytra-style
 * gliding, or ground and air. Every branch follows the same pattern: it adds input acceleration
 * through relative, moves by the resulting velocity, then applies drag and gravity to carry
 * velocity into the next tick. The ground and air branch can add extra ground slipperiness, which
 * the hunter overload turns on for SKELLOX. The gliding branch calls the supplied callback to end
 * the glide once the mob lands.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

/** Custom entity travel for hunter mobs. */
public final class OriginalHunterTravel {
    /**
     * Rotates the input by the mob's yaw and adds it to velocity at the given speed. Input longer
     * than 1 is normalised, and near-zero input adds nothing. Example: input (0,0,1) at speed 0.1
     * with yaw 90° gives sin 1 and cos 0, so (-0.1, 0, 0) is added.
     */
    private static void relative(Mob mob, Vec3 motion, float speed) {
        float x = (float) motion.x;
        float y = (float) motion.y;
        float z = (float) motion.z;
        float lengthSq = x * x + y * y + z * z;
        if (lengthSq < 0.0001f) return;
        float length = Mth.sqrt(lengthSq);
        if (length < 1f) length = 1f;
        length = speed / length;
        x *= length;
        y *= length;
        z *= length;
        float sin = Mth.sin(mob.getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(mob.getYRot() * Mth.DEG_TO_RAD);
        mob.setDeltaMovement(mob.getDeltaMovement()
                .add(x * cos - z * sin, y, z * cos + x * sin));
    }

    public static void travel(OriginalHunterMob mob, Vec3 movement) {
        travel(mob, movement, mob.kind == OriginalHunters.Kind.SKELLOX, mob::hunterStopGliding);
    }

    /** Moves the mob through water, lava, gliding or ground/air, optionally with extra ground slip. */
    public static void travel(Mob mob, Vec3 movement, boolean groundSlip, Runnable stopGliding) {
        // Movement runs only where this side controls the mob.
        if (!mob.isEffectiveAi() && !mob.isLocalInstanceAuthoritative()) return;
        if (mob.isInWater()) {
            float drag = 0.8f;
            float speed = 0.02f;
            Holder<Enchantment> strider = mob.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.DEPTH_STRIDER);
            // The Depth Strider level is capped at 3 and halved while off the ground. It blends
            // drag toward 0.546 and speed toward the mob's own speed. Example: level 3 on the
            // ground gives drag 0.546 and full mob speed.
            float depth = Math.min(EnchantmentHelper.getEnchantmentLevel(strider, mob), 3F);
            if (!mob.onGround()) depth *= 0.5F;
            if (depth > 0f) {
                drag += (0.54600006f - drag) * depth / 3f;
                speed += (mob.getSpeed() - speed) * depth / 3f;
            }
            relative(mob, movement, speed);
            mob.move(MoverType.SELF, mob.getDeltaMovement());
            // Vertical velocity keeps 0.8 per tick, while horizontal velocity keeps the possibly
            // reduced drag.
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(drag, 0.800000011920929D, drag));
            if (!mob.isNoGravity())
                mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, -0.02D, 0.0D));
            escapeFluid(mob);
        } else if (mob.isInLava()) {
            relative(mob, movement, 0.02f);
            mob.move(MoverType.SELF, mob.getDeltaMovement());
            // Lava halves velocity on every axis after the move.
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5D));
            if (!mob.isNoGravity())
                mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, -0.02D, 0.0D));
            escapeFluid(mob);
        } else if (mob.isFallFlying()) {
            Vec3 movement0 = mob.getDeltaMovement();
            Vec3 look = mob.getLookAngle();
            float xRot = mob.getXRot() * Mth.DEG_TO_RAD;
            double hk = Math.sqrt(look.x * look.x + look.z * look.z);
            double h = Math.sqrt(movement0.x * movement0.x + movement0.z * movement0.z);
            // While not falling faster than 0.5 per tick, the fall distance is held at 1.
            if (movement0.y > -0.5D) mob.fallDistance = 1.0D;
            float lift = Mth.cos(xRot);
            // Lift is the squared cosine of pitch, scaled down when the look vector is shorter
            // than 0.4.
            lift = (float) ((double) lift * (double) lift * Math.min(1.0D, look.length() / 0.4D));
            movement0 = movement0.add(0.0D, -0.08D + (double) lift * 0.06D, 0.0D);
            // While descending, part of the fall is turned into forward speed along the look
            // direction.
            if (movement0.y < 0.0D && hk > 0.0D) {
                double move = movement0.y * -0.1D * (double) lift;
                movement0 = movement0.add(look.x * move / hk, move, look.z * move / hk);
            }
            // A negative pitch means looking up: part of the horizontal speed is traded for climb.
            if (xRot < 0.0F) {
                double drop = h * -Mth.sin(xRot) * 0.04D;
                movement0 = movement0.add(-look.x * drop / hk, drop * 3.2D, -look.z * drop / hk);
            }
            // Horizontal velocity is steered 10% of the way toward the look direction at the
            // current horizontal speed.
            if (hk > 0.0D)
                movement0 = movement0.add((look.x / hk * h - movement0.x) * 0.1D, 0.0D,
                        (look.z / hk * h - movement0.z) * 0.1D);
            mob.setDeltaMovement(movement0.multiply(0.9900000095367432D, 0.9800000190734863D,
                    0.9900000095367432D));
            mob.move(MoverType.SELF, mob.getDeltaMovement());
            if (mob.horizontalCollision && !mob.level().isClientSide()) {
                double newH = Math.sqrt(mob.getDeltaMovement().x * mob.getDeltaMovement().x
                        + mob.getDeltaMovement().z * mob.getDeltaMovement().z);
                // The speed lost in the collision becomes damage. Example: h 0.8 and newH 0.2 give
                // 6 - 3 = 3 damage with the small-fall sound, because 3 is not above 4.
                float damage = (float) ((h - newH) * 10.0D - 3.0D);
                if (damage > 0f) {
                    mob.playSound((int) damage > 4 ? SoundEvents.GENERIC_BIG_FALL
                            : SoundEvents.GENERIC_SMALL_FALL, 1.0f, 1.0f);
                    mob.hurtServer((ServerLevel) mob.level(), mob.damageSources().flyIntoWall(), damage);
                }
            }
            // Landing ends the glide through the callback, on the server only.
            if (!mob.level().isClientSide() && mob.onGround()) stopGliding.run();
        } else {
            BlockPos below = BlockPos.containing(mob.getX(), mob.getBoundingBox().minY - 1.0D, mob.getZ());
            // On the ground, slipperiness is the block's friction times 0.91. In the air it is
            // 0.91.
            float slipperiness = mob.onGround()
                    ? mob.level().getBlockState(below).getFriction(mob.level(), below, mob) * 0.91F
                    : 0.91F;
            // The optional slip lowers slipperiness by 10%, so ground velocity decays faster per
            // tick.
            if (groundSlip && mob.onGround()) slipperiness *= 0.9D;
            // Ground acceleration is divided by the cube of slipperiness, so lower-friction blocks
            // give more input acceleration. In the air, acceleration is a flat 0.02.
            relative(mob, movement, mob.onGround() ? mob.getSpeed()
                    * (0.16277136F / (slipperiness * slipperiness * slipperiness)) : 0.02F);
            slipperiness = mob.onGround()
                    ? mob.level().getBlockState(below).getFriction(mob.level(), below, mob) * 0.91F
                    : 0.91F;
            if (groundSlip && mob.onGround()) slipperiness *= 0.9D;
            // On a climbable block, horizontal speed is clamped to 0.15, the descent is capped at
            // 0.15 and fall distance is reset. A shifting mob stops sliding down.
            if (mob.onClimbable()) {
                Vec3 movement0 = mob.getDeltaMovement();
                mob.fallDistance = 0.0F;
                mob.setDeltaMovement(Mth.clamp(movement0.x, -0.15F, 0.15F),
                        Math.max(movement0.y, -0.15D),
                        Mth.clamp(movement0.z, -0.15F, 0.15F));
                if (mob.isShiftKeyDown() && mob.getDeltaMovement().y < 0.0D)
                    mob.setDeltaMovement(mob.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D));
            }
            mob.move(MoverType.SELF, mob.getDeltaMovement());
            // Pushing into a wall while on a climbable block climbs at 0.2 per tick.
            if (mob.horizontalCollision && mob.onClimbable())
                mob.setDeltaMovement(mob.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D).add(0.0D, 0.2D, 0.0D));
            // Levitation moves vertical speed 20% of the way toward 0.05 times (amplifier + 1) in
            // place of gravity.
            if (mob.hasEffect(MobEffects.LEVITATION))
                mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D,
                        (0.05D * (mob.getEffect(MobEffects.LEVITATION).getAmplifier() + 1)
                                - mob.getDeltaMovement().y) * 0.2D, 0.0D));
            else if (mob.level().isClientSide()
                    && !mob.level().hasChunkAt(BlockPos.containing(mob.getX(), 0.0D, mob.getZ())))
                mob.setDeltaMovement(mob.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D)
                        .add(0.0D, mob.getY() > 0.0D ? -0.1D : 0.0D, 0.0D));
            else if (!mob.isNoGravity())
                mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, -0.08D, 0.0D));
            // Horizontal velocity is damped by the slipperiness computed after the input was
            // applied. Vertical velocity keeps 0.98.
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(slipperiness, 0.9800000190734863D,
                    slipperiness));
        }
    }

    /**
     * A mob in a fluid that is pushing against a wall hops up at 0.3 when the space 0.6 higher is
     * free.
     */
    private static void escapeFluid(Mob mob) {
        Vec3 motion = mob.getDeltaMovement();
        if (mob.horizontalCollision && mob.isFree(motion.x, motion.y + 0.6000000238418579D, motion.z))
            mob.setDeltaMovement(motion.x, 0.30000001192092896D, motion.z);
    }

    private OriginalHunterTravel() {
    }
}
