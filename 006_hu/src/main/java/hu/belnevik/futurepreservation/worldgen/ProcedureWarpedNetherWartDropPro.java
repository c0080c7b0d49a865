/*
 * Keeps a warped wart block at x, y, z and sometimes hangs a drop block under it. If y-1 and y-3
 * are both air, a random() draw below 0.7 places the drop at y-1. The wart block is then written
 * unconditionally, and in rare cases it is replaced with air.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWarpedNetherWartDropPro {

	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WarpedNetherWartDropPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WarpedNetherWartDropPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WarpedNetherWartDropPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WarpedNetherWartDropPro!");
			return;
		}
		int pX = (Integer) dependencies.get("x");
		int pY = (Integer) dependencies.get("y");
		int pZ = (Integer) dependencies.get("z");
		LegacyCompat.World pWorld = (LegacyCompat.World) dependencies.get("world");
		double template = 0;
		// y-2 is not checked, so a block there does not stop the drop from being placed.
		if (pWorld.func_180495_p(new LegacyCompat.BlockPos(pX, pY - 1, pZ)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
				.func_177230_c()) {
			if (pWorld.func_180495_p(new LegacyCompat.BlockPos(pX, pY - 3, pZ)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
					.func_177230_c()) {
				if (LegacyCompat.random() < 0.7) {
					pWorld.func_180501_a(new LegacyCompat.BlockPos(pX, pY - 1, pZ), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(),
							3);
				}
			}
		}
		// This write happens on every call, so a wart block removed earlier by the air step is
		// restored the next time this runs.
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX, pY - 0, pZ), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
		// The air check runs right after the rewrite, so only a draw below 0.00005 clears it,
		// about 1 in 20,000 calls if the draws are uniform.
		if (LegacyCompat.random() < 0.00005) {
			pWorld.func_180501_a(new LegacyCompat.BlockPos(pX, pY - 0, pZ), LegacyCompat.block("minecraft:air").func_176223_P(), 3);
		}
	}
}
