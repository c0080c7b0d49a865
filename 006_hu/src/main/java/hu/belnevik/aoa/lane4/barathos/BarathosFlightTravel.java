/*
 * Moves a flying mob each tick without gravity. The input vector is rotated into the mob's facing
 * and added to its velocity, the mob moves, and then water, lava, air or ground drag scales the
 * velocity.
 */
package hu.belnevik.aoa.lane4.barathos;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/**
 * Flying travel: input is applied relative to the mob's facing, then water, lava or air/ground drag.
 */
final class BarathosFlightTravel {
    private static void relative(Mob mob, Vec3 vec, float speed) {
        float x = (float) vec.x;
        float y = (float) vec.y;
        float z = (float) vec.z;
        float sq = x * x + y * y + z * z;
        // Inputs shorter than 0.01 are ignored. Inputs longer than 1 are normalised while shorter
        // ones keep their size, and the result is then scaled by speed and rotated by the yaw
        // converted to radians.
        if (sq < 0.0001F) return;
        sq = (float) Math.sqrt(sq);
        if (sq < 1) sq = 1;
        sq = speed / sq;
        x *= sq;
        y *= sq;
        z *= sq;
        sq = mob.getYRot() * Mth.DEG_TO_RAD;
        float sin = Mth.sin(sq);
        float cos = Mth.cos(sq);
        mob.setDeltaMovement(mob.getDeltaMovement().add(x * cos - z * sin, y, z * cos + x * sin));
    }

    private static float friction(Mob mob) {
        BlockPos pos = new BlockPos(Mth.floor(mob.getX()), Mth.floor(mob.getBoundingBox().minY) - 1, Mth.floor(mob.getZ()));
        return mob.level().getBlockState(pos).getFriction(mob.level(), pos, mob) * 0.91F;
    }

    static void travel(Mob mob, Vec3 vec) {
        if (mob.isInWater()) {
            relative(mob, vec, 0.02F);
            mob.move(MoverType.SELF, mob.getDeltaMovement());
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.8f));
            return;
        }
        if (mob.isInLava()) {
            relative(mob, vec, 0.02F);
            mob.move(MoverType.SELF, mob.getDeltaMovement());
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5));
            return;
        }
        float friction = mob.onGround() ? friction(mob) : 0.91f;
        // Ground push depends on the cube of the drag. A block with friction 0.6 gives drag 0.546,
        // a cube of about 0.1628, speed of about 1 and push of about 0.1, while more slippery
        // blocks push less.
        float speed = 0.16277136F / (friction * friction * friction);
        relative(mob, vec, mob.onGround() ? 0.1F * speed : 0.02F);
        friction = mob.onGround() ? friction(mob) : 0.91f;
        mob.move(MoverType.SELF, mob.getDeltaMovement());
        mob.setDeltaMovement(mob.getDeltaMovement().scale(friction));
    }

    private BarathosFlightTravel() {}
}
