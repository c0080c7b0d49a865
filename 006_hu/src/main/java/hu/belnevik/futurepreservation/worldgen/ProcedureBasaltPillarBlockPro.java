/*
 * Places basalt at the given coordinates only when the block directly below is something other
 * than air; otherwise the world is left unchanged.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBasaltPillarBlockPro {
	/**
	 * Same rules as the spread procedure: any missing key is reported on System.err and ends the
	 * call, and coordinates must be stored as Integer for the casts below.
	 */
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure BasaltPillarBlockPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure BasaltPillarBlockPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure BasaltPillarBlockPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure BasaltPillarBlockPro!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// Only an air block below blocks placement; any solid or liquid block allows it.
		if (world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() != LegacyCompat.block("minecraft:air")
				.func_176223_P().func_177230_c()) {
			world.func_180501_a(new LegacyCompat.BlockPos(x, y, z),
					LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
		}
	}
}
