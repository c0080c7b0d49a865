/*
 * Turns lava into basalt where it touches blue ice. If the block above x, y, z matches
 * minecraft:lava, and any of that block's four horizontal neighbours or the block above it matches
 * futureminecraf:blueice, that lava position is handed futureminecraf:basalt through func_180501_a
 * with flag 3.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureSoulSoilGenerator {
	/**
	 * If x, y, z or world is missing, one stderr line is printed and the method returns. x, y and
	 * z must be Integer, or the unboxing cast below throws ClassCastException.
	 */
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure SoulSoilGenerator!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure SoulSoilGenerator!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure SoulSoilGenerator!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure SoulSoilGenerator!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// Every position is measured from y + 1: the lava sits one above the given position, so
		// the block at x, y, z itself is never read or changed.
		if (world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z)).func_177230_c() == LegacyCompat.block("minecraft:lava")
				.func_176223_P().func_177230_c()) {
			// The || chain stops at the first blue ice it finds; diagonals and the block below the
			// lava are not checked. Example: blue ice only at x-1, y+1, z is enough, while blue
			// ice only at x, y, z is not.
			if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block("futureminecraf:blueice")
					.func_176223_P().func_177230_c() ||

					world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0))
							.func_177230_c() == LegacyCompat.block("futureminecraf:blueice").func_176223_P()
									.func_177230_c()
					|| world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1))
							.func_177230_c() == LegacyCompat.block("futureminecraf:blueice").func_176223_P()
									.func_177230_c()
					|| world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y + 1, z - 1))
							.func_177230_c() == LegacyCompat.block("futureminecraf:blueice").func_176223_P()
									.func_177230_c()
					|| world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y + 2, z - 0))
							.func_177230_c() == LegacyCompat.block("futureminecraf:blueice").func_176223_P()
									.func_177230_c())) {
				world.func_180501_a(new LegacyCompat.BlockPos(x, y + 1, z),
						LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
			}
		}
	}
}
