/*
 * Converts a spot resting on minecraft:netherrack into nether ground. The position itself is set
 * to air, and the netherrack below becomes one of three spreading blocks. If the block below is
 * anything other than netherrack or air, only the position is cleared; with air below, nothing
 * changes. A missing x, y, z or world stops the call after a message on System.err.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureNetherBiomeSpawnPro {

	public static void executeProcedure(final HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure NetherBiomeSpawnPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure NetherBiomeSpawnPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure NetherBiomeSpawnPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure NetherBiomeSpawnPro!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		if (world
				.func_180495_p(
						(new LegacyCompat.BlockPos(x, y - 1, z)))
				.func_177230_c() == LegacyCompat
						.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()) {
			world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)),
					LegacyCompat.block("minecraft:air").func_176223_P(),
					3);
			// Each test draws LegacyCompat.random() anew. With uniform draws on [0, 1), the
			// chances are 0.5 for crimsonnyliumspread, 0.5 × 0.5 = 0.25 for soulsoilspread, and
			// 0.25 for warpednyliumspread. For example, draws of 0.7 then 0.6 pick
			// warpednyliumspread.
			if (LegacyCompat.random() < 0.5D) {
				world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)),
						LegacyCompat.block("futureminecraf:crimsonnyliumspread")
								.func_176223_P(),
						3);
			} else if (LegacyCompat.random() < 0.5D) {
				world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)),
						LegacyCompat.block("futureminecraf:soulsoilspread")
								.func_176223_P(),
						3);
			} else {
				world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)),
						LegacyCompat.block("futureminecraf:warpednyliumspread")
								.func_176223_P(),
						3);
			}
		} else if (world
				.func_180495_p(
						(new LegacyCompat.BlockPos(x, y - 1, z)))
				.func_177230_c() != LegacyCompat
						.block("minecraft:air").func_176223_P()
						.func_177230_c()) {
			world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)),
					LegacyCompat.block("minecraft:air").func_176223_P(),
					3);
		}
	}
}
