/*
 * Builds a warped fungus at x, y, z from world blocks. It stacks a stem of random height, then
 * adds a wart-block cap and random wart blocks around the top. Next it places random shroomlights
 * three below the cap and more wart blocks beside the top stem block. Finally it sets a full ring
 * of drop blocks two out from the stem. The counter y tracks the stem height, and template tracks
 * the working level relative to pY, so each later ring depends on how tall the stem grew.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWarpedFungiGrowth {

	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WarpedFungiGrowth!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WarpedFungiGrowth!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WarpedFungiGrowth!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WarpedFungiGrowth!");
			return;
		}
		int pX = (Integer) dependencies.get("x");
		int pY = (Integer) dependencies.get("y");
		int pZ = (Integer) dependencies.get("z");
		LegacyCompat.World pWorld = (LegacyCompat.World) dependencies.get("world");
		int i = 0;
		double y = 0;
		double outpost_left_x2 = 0;
		double template = 0;
		double outpost_right_x2 = 0;
		double outpost_left_z2 = 0;
		// Stem of random height
		for (i = 0; i < (int) (Math.ceil(LegacyCompat.random() * (double) 10) + (double) 5); i++) {
			// Because y is a double, the sum is cast back to int for BlockPos. The stem fills pY
			// through pY + n - 1, where n is the number of passes.
			pWorld.func_180501_a(new LegacyCompat.BlockPos(pX, (int) (pY + y), pZ), LegacyCompat.block("futureminecraf:warpedstem").func_176223_P(), 3);
			y = y + 1;
		}
		// After the loop, y equals n, so the cap goes directly on top of the stem.
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX, (int) (pY + y), pZ), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
		// Each of the 12 draws picks one of the 8 neighbours in tenths. A draw above 0.8, or
		// exactly 0, places nothing, and repeated picks overwrite the same block, so fewer than 8
		// neighbours may be filled.
		for (i = 0; i < 12; i++) {
			double chance = LegacyCompat.random();
			if (chance > 0 && chance <= 0.1) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + y), pZ + 0), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.1 && chance <= 0.2) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + y), pZ + 0), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.2 && chance <= 0.3) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + y), pZ + 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.3 && chance <= 0.4) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + y), pZ - 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.4 && chance <= 0.5) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + y), pZ - 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.5 && chance <= 0.6) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + y), pZ + 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.6 && chance <= 0.7) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + y), pZ + 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.7 && chance <= 0.8) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + y), pZ - 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			}
		}
		// With n = 9, template = 6, which puts the shroomlight ring at pY + 6, three below the cap
		// at pY + 9 and beside the stem.
		template = y - 3;
		// The tenths map to the same 8 neighbours as the cap loop, but only 4 draws are made here,
		// so at most 4 shroomlights appear.
		for (i = 0; i < 4; i++) {
			double chance = LegacyCompat.random();
			if (chance > 0 && chance <= 0.1) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ + 0), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.1 && chance <= 0.2) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ + 0), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.2 && chance <= 0.3) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.3 && chance <= 0.4) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.4 && chance <= 0.5) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.5 && chance <= 0.6) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.6 && chance <= 0.7) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			} else if (chance > 0.7 && chance <= 0.8) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:shroomlight").func_176223_P(), 3);
			}
		}
		// template is now n - 1, the level of the top stem block, so the 20 wart draws below
		// surround the stem just under the cap.
		template = template + 2;
		for (i = 0; i < 20; i++) {
			double chance = LegacyCompat.random();
			if (chance > 0 && chance <= 0.1) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ + 0), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.1 && chance <= 0.2) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ + 0), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.2 && chance <= 0.3) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.3 && chance <= 0.4) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.4 && chance <= 0.5) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.5 && chance <= 0.6) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.6 && chance <= 0.7) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			} else if (chance > 0.7 && chance <= 0.8) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:warpedwartblock").func_176223_P(), 3);
			}
		}
		// This lowers the drop ring only for tall stems. With n = 9, template is 8 and stays
		// there. With n = 12, template goes from 11 to 10, so the ring sits two below the cap.
		if (template >= 9) {
			template = template - 1;
		}
		// These sixteen placements cover every position on the perimeter of the 5×5 square around
		// the stem: four corners, four edge centres and eight positions beside the corners. They
		// are placed whatever blocks the earlier rings set.
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 2, (int) (pY + template), pZ - 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 2, (int) (pY + template), pZ + 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 2, (int) (pY + template), pZ + 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + template), pZ + 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 2, (int) (pY + template), pZ - 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 0, (int) (pY + template), pZ - 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		LegacyCompat.random();
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 2, (int) (pY + template), pZ + 0), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 2, (int) (pY + template), pZ + 0), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 2, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 2, (int) (pY + template), pZ + 1), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 2, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 2, (int) (pY + template), pZ - 1), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ - 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ + 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX - 1, (int) (pY + template), pZ + 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
		pWorld.func_180501_a(new LegacyCompat.BlockPos(pX + 1, (int) (pY + template), pZ - 2), LegacyCompat.block("futureminecraf:warpednetherwartdrop").func_176223_P(), 3);
	}
}
