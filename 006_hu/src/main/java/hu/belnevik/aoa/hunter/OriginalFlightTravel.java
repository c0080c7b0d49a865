/*
 * Moves a flying mob each tick with no gravity. travel chooses the input speed and damping by
 * medium, relative turns the input into world velocity by the mob's yaw, and move applies the
 * result.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** Travel physics for flying mobs, without fall damage. */
final class OriginalFlightTravel {
	private OriginalFlightTravel() {
	}

	private static void relative(Mob mob, Vec3 input, float speed) {
		float x = (float) input.x;
		float y = (float) input.y;
		float z = (float) input.z;
		float d = x * x + y * y + z * z;
		if (d < 0.0001F) {
			return;
		}
		d = (float) Math.sqrt(d);
		// Inputs shorter than 1 keep their proportion of speed, and longer inputs are normalized
		// to exactly speed.
		if (d < 1.0F) {
			d = 1.0F;
		}
		d = speed / d;
		x *= d;
		y *= d;
		z *= d;
		float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
		float sin = Mth.sin(yaw);
		float cos = Mth.cos(yaw);
		// Rotates the input by yaw in degrees converted to radians. Vertical input is added
		// unrotated.
		mob.setDeltaMovement(mob.getDeltaMovement().add(x * cos - z * sin, y, z * cos + x * sin));
	}

	private static float friction(Mob mob) {
		BlockPos pos = new BlockPos(Mth.floor(mob.getX()), Mth.floor(mob.getBoundingBox().minY) - 1, Mth.floor(mob.getZ()));
		// Reads the block just below the bottom of the bounding box.
		return mob.level().getBlockState(pos).getFriction(mob.level(), pos, mob) * 0.91F;
	}

	static void travel(Mob mob, Vec3 travelVector) {
		if (mob.isInWater()) {
			relative(mob, travelVector, 0.02F);
			mob.move(MoverType.SELF, mob.getDeltaMovement());
			mob.setDeltaMovement(mob.getDeltaMovement().scale(0.8000000119209290D));
		} else if (mob.isInLava()) {
			relative(mob, travelVector, 0.02F);
			mob.move(MoverType.SELF, mob.getDeltaMovement());
			mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5D));
		} else {
			float friction = mob.onGround() ? friction(mob) : 0.91F;
			// On ground, speed is 0.1 × 0.16277136 / friction³. With block friction 0.6, friction
			// is 0.546, so friction³ is about 0.16277 and the speed is about 0.1. In air the speed
			// is 0.02 and the damping is 0.91.
			relative(mob, travelVector,
					mob.onGround() ? 0.1F * (0.16277136F / (friction * friction * friction)) : 0.02F);
			friction = mob.onGround() ? friction(mob) : 0.91F;
			mob.move(MoverType.SELF, mob.getDeltaMovement());
			mob.setDeltaMovement(mob.getDeltaMovement().scale(friction));
		}
	}
}
