/*
 * Places minecraft:nether_wart_block at the given position, and may hang a drop block or weeping
 * vines under it when there is open space below. A missing x, y, z or world stops the call after a
 * message on System.err.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureNetherWartBlockDropPro {

	public static void executeProcedure(final HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure NetherWartBlockDropPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure NetherWartBlockDropPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure NetherWartBlockDropPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure NetherWartBlockDropPro!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		double i = 0;
		// Air is required at y-1 and at y-3; y-2 is not tested.
		if ((world
				.func_180495_p(
						(new LegacyCompat.BlockPos(x, y - 1, z)))
				.func_177230_c() == LegacyCompat
						.block("minecraft:air").func_176223_P()
						.func_177230_c())
				&& (world.func_180495_p(
						(new LegacyCompat.BlockPos(x, y - 3, z)))
						.func_177230_c() == LegacyCompat
								.block("minecraft:air").func_176223_P()
								.func_177230_c())) {
			// The else path takes a second, fresh draw. With uniform draws, netherwartblockdrop
			// appears with chance 0.8, weepingvines with 0.2 × 0.2 = 0.04, and nothing is placed
			// below with chance 0.16.
			if (LegacyCompat.random() < 0.8D) {
				world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)),
						LegacyCompat.block("futureminecraf:netherwartblockdrop")
								.func_176223_P(),
						3);
			} else if (LegacyCompat.random() < 0.2D) {
				world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)),
						LegacyCompat.block("futureminecraf:weepingvines")
								.func_176223_P(),
						3);
			}
		}
		world.func_180501_a((new LegacyCompat.BlockPos(x, y - 0, z)),
				LegacyCompat.block("minecraft:nether_wart_block")
						.func_176223_P(),
				3);
		// This check runs after the wart block has been written, so a draw below 0.00005 ends the
		// call with air at the position instead.
		if (LegacyCompat.random() < 0.00005D) {
			world.func_180501_a((new LegacyCompat.BlockPos(x, y - 0, z)),
					LegacyCompat.block("minecraft:air").func_176223_P(),
					3);
		}
	}
}
