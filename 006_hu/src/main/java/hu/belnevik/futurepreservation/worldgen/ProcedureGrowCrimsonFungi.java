/*
 * Turns a position standing on futureminecraf:crimsonnylium into futureminecraf:fungispawn when a
 * living entity holds a particular minecraft:dye stack and the space around it is open. Inputs
 * arrive in the dependencies map, and a missing key stops the call after a message on System.err,
 * with no world change. When the ground and the held stack match, particles are always sent on a
 * LegacyCompat.WorldServer. The block change also needs clear space and a random draw.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureGrowCrimsonFungi {

	public static void executeProcedure(final HashMap<String, Object> dependencies) {
		// Keys are checked in the order entity, x, y, z, world, so only the first missing one is
		// reported.
		if (dependencies.get("entity") == null) {
			System.err.println("Failed to load dependency entity for procedure GrowCrimsonFungi!");
			return;
		}
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure GrowCrimsonFungi!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure GrowCrimsonFungi!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure GrowCrimsonFungi!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure GrowCrimsonFungi!");
			return;
		}
		LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
		// The cast unboxes an Integer, so any other number type stored under x, y or z throws
		// ClassCastException.
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// The held stack comes from func_184614_ca for a LegacyCompat.EntityLivingBase and is
		// field_190927_a for any other entity. It must equal a minecraft:dye stack built with
		// arguments 1 and 15 on both func_77973_b and func_77960_j.
		if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z)))
				.func_177230_c() == LegacyCompat
						.block("futureminecraf:crimsonnylium").func_176223_P()
						.func_177230_c())
				&& (((entity instanceof LegacyCompat.EntityLivingBase)
						? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca()
						: LegacyCompat.ItemStack.field_190927_a)
								.func_77973_b() == (new LegacyCompat.ItemStack(
										LegacyCompat.item("minecraft:dye"),
										1, 15)).func_77973_b())
				&& (((entity instanceof LegacyCompat.EntityLivingBase)
						? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca()
						: LegacyCompat.ItemStack.field_190927_a)
								.func_77960_j() == (new LegacyCompat.ItemStack(
										LegacyCompat.item("minecraft:dye"),
										1, 15)).func_77960_j())) {
			if (world instanceof LegacyCompat.WorldServer)
				((LegacyCompat.WorldServer) world).func_175739_a(LegacyCompat.EnumParticleTypes.VILLAGER_HAPPY,
						(double) x + 0.5, (double) y + 0.5, (double) z + 0.5, 30,
						0.25, 0.25, 0.25, (double) 1);
			// Growth needs air at y+1 to y+4 and at the x+1, z+1 and x-1 neighbours on level y.
			// The random test comes last, so LegacyCompat.random() is drawn only once all seven
			// positions qualify, and the branch runs when the draw is below 0.25.
			if ((world
					.func_180495_p(
							(new LegacyCompat.BlockPos(x, y + 1, z)))
					.func_177230_c() == LegacyCompat
							.block("minecraft:air").func_176223_P()
							.func_177230_c())
					&& (world.func_180495_p(
							(new LegacyCompat.BlockPos(x, y + 2, z)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())
					&& (world.func_180495_p(
							(new LegacyCompat.BlockPos(x, y + 3, z)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())
					&& (world.func_180495_p(
							(new LegacyCompat.BlockPos(x, y + 4, z)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())
					&& (world.func_180495_p(
							(new LegacyCompat.BlockPos(x + 1, y + 0, z)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())
					&& (world.func_180495_p(
							(new LegacyCompat.BlockPos(x, y + 0, z + 1)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())
					&& (world.func_180495_p(
							(new LegacyCompat.BlockPos(x - 1, y + 0, z)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())
					&& LegacyCompat.random() < 0.25D) {
				world.func_180501_a((new LegacyCompat.BlockPos(x, y + 0, z)),
						LegacyCompat.block("futureminecraf:fungispawn")
								.func_176223_P(),
						3);
			}
		}
	}
}
