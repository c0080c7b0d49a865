/*
 * Builds a basalt formation around one position. It reads x, y, z and a LegacyCompat.World from a
 * string-keyed map, tests the cells directly below and above that position, and picks one of four
 * layouts. Every write passes a position, the func_176223_P result of a block looked up by id
 * through LegacyCompat.block, and the flag 3 to world.func_180501_a. Block tests compare
 * func_177230_c() results with ==, so they match only the exact object the id lookup returns. The
 * class declares no fields, so one call affects the next only through what it left in the shared
 * world.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

/**
 * Declares no fields and is used only through its static method, so there is nothing to set up
 * before calling it.
 */
public final class ProcedureBasaltPillarPro {

	/**
	 * Expects keys x, y and z mapped to Integer values and world mapped to a LegacyCompat.World. A
	 * missing key or null value stops the method before any world call. A value of another type
	 * makes one of the casts below throw ClassCastException. The map is only read.
	 */
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		// Checks run in the order x, y, z, world, so only the first absent key is reported even
		// when several are missing.
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure BasaltPillarPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure BasaltPillarPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure BasaltPillarPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure BasaltPillarPro!");
			return;
		}
		// Casting Object to int unboxes through Integer; a Long or Short stored under x throws
		// here instead of widening.
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		// Every later read and write goes through this one world instance.
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// Runs only when LegacyCompat.random() returns a value below zero, and its outcome does
		// not feed into the below/above tests that follow.
		if ((LegacyCompat.random()) < 0) {
			world.func_180501_a((new LegacyCompat.BlockPos((x) - 1, y, (z) + 1)), ((LegacyCompat.block("futureminecraf:basaltpillarblock")).func_176223_P()), 3);
		}
		// Solid (non-lava, non-fire) ground below or solid (non-lava) block above
		if ((!world.func_175623_d(new LegacyCompat.BlockPos(x, y - 1, z))
				&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
				&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
				&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:fire")).func_176223_P()).func_177230_c()))
				|| !world.func_175623_d(new LegacyCompat.BlockPos(x, y + 1, z)) && !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
						&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())) {
			// The outer test is (below passes) OR (above passes). Below passes when func_175623_d
			// is false for (x, y-1, z) and that block is neither lava nor fire. Above passes when
			// func_175623_d is false for (x, y+1, z) and that block is not lava. This inner test
			// repeats the above condition, so its else branch is reached only when the below
			// condition alone held.
			if (!world.func_175623_d(new LegacyCompat.BlockPos(x, y + 1, z)) && !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
					&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())) {
				// Re-tests the below condition. Both passing leads to the widest layout; above
				// passing without below falls to the two-block else further down.
				if (!world.func_175623_d(new LegacyCompat.BlockPos(x, y - 1, z))
						&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
						&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
						&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:fire")).func_176223_P()).func_177230_c())) {
					// The centre is written first. The tests that follow read only (x, y-1, z),
					// (x, y+1, z) and the four side cells, none of which is this position, so
					// writing here first does not change their outcome.
					world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
					// Same as the below test except basalt takes fire's place in the exclusion
					// list; fire was already ruled out by the enclosing test. If (x, y-1, z) is
					// basalt, the last clause is false, so the drop ring is skipped and control
					// goes straight to the above test.
					if (!world.func_175623_d(new LegacyCompat.BlockPos(x, y - 1, z))
							&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
							&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
							&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()).func_177230_c())) {
						// A side is handled only if its cell at height y is the air block. The two
						// stacked writes cover heights y and y+1 of that side cell.
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y - 0, z - 0))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 0)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y + 1, z - 0)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							// Each extra takes a fresh LegacyCompat.random() draw and has no air
							// test of its own. With draws 0.5, 0.8 and 0.3, the first and third
							// extras are written and the second is skipped (0.8 is not below 0.6).
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 2, y, z + 0)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 2)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
						}
						// Mirror of the x-1 side, with extras at (x+1, y, z+1), (x+2, y, z) and
						// (x+1, y, z+2).
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 0, z - 0))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 0)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y + 1, z - 0)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 2, y, z + 0)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 2)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
						}
						// For the z+1 side the extras are (x-1, y, z+1), (x, y, z+2) and (x-1, y,
						// z-2).
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 0, z + 1))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x - 0, y, z + 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x - 0, y + 1, z + 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z + 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z + 2)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 2)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
						}
						// For the z-1 side the extras are (x+1, y, z-1), (x, y, z-2) and (x+1, y,
						// z-2).
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 0, z - 1))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z - 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y + 1, z - 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z - 1)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z - 2)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z - 2)), ((LegacyCompat.block("futureminecraf:basaltpillardrop")).func_176223_P()), 3);
							}
						}
					}
					// Runs after the drop ring whether or not that ring ran, testing the above
					// cell with basalt excluded. If the drop ring's writes changed a side cell
					// away from air, that side fails its air test here and gets nothing, so the
					// two rings never both fill the same side.
					if (!world.func_175623_d(new LegacyCompat.BlockPos(x, y + 1, z))
							&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
							&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
							&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()).func_177230_c())) {
						// This ring passes basalt for heights y and y-1 of each side cell, where
						// the drop ring used y and y+1. Its extras at height y use the same 0.7,
						// 0.6 and 0.6 thresholds.
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y - 0, z - 0))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y - 1, z - 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 2, y, z + 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 2)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
						}
						// x+1 side of the basalt ring; its extras match the positions of the drop
						// ring's x+1 side.
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 0, z - 0))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y - 1, z - 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 2, y, z + 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 2)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
						}
						// z+1 side of the basalt ring; its extras match the positions of the drop
						// ring's z+1 side.
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 0, z + 1))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x - 0, y, z + 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x - 0, y - 1, z + 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z + 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z + 2)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 2)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
						}
						// z-1 side of the basalt ring; its extras match the positions of the drop
						// ring's z-1 side.
						if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 0, z - 1))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
							world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z - 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y - 1, z - 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							if ((LegacyCompat.random()) < 0.7) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z - 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z - 2)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
							if ((LegacyCompat.random()) < 0.6) {
								world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z - 2)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
							}
						}
					}
				} else {
					// Reached when the above cell passes but the below cell fails, because
					// func_175623_d is true for it or it is lava or fire. basaltpillarblock goes
					// to (x, y-1, z) and basalt to the centre; no side cells are read.
					world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)), ((LegacyCompat.block("futureminecraf:basaltpillarblock")).func_176223_P()), 3);
					world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
				}
			} else {
				// Reached when only the below condition holds, meaning the above cell is air by
				// func_175623_d or is lava. The y+1 write comes before the centre write and the
				// below test, and neither of those reads y+1.
				world.func_180501_a((new LegacyCompat.BlockPos(x, y + 1, z)), ((LegacyCompat.block("futureminecraf:basaltpillarblock")).func_176223_P()), 3);
				world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
				// Below test with basalt excluded. On success, each side cell that is air at
				// height y gets plain basalt, with no random extras and no second height. Example:
				// below passes and only (x+1, y, z) is air, so that is the one side write.
				if (!world.func_175623_d(new LegacyCompat.BlockPos(x, y - 1, z)) && !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
						&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("minecraft:lava")).func_176223_P()).func_177230_c())
						&& !((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()).func_177230_c())) {
					// Each side test reads the world at call time, so a cell written for one side
					// stays visible to the tests for the sides after it.
					if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y - 0, z - 0))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
						world.func_180501_a((new LegacyCompat.BlockPos(x - 1, y, z - 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
					}
					if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 0, z - 0))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
						world.func_180501_a((new LegacyCompat.BlockPos(x + 1, y, z + 0)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
					}
					if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 0, z + 1))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
						world.func_180501_a((new LegacyCompat.BlockPos(x - 0, y, z + 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
					}
					if ((world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 0, z - 1))).func_177230_c() == ((LegacyCompat.block("minecraft:air")).func_176223_P()).func_177230_c()) {
						world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y, z - 1)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
					}
				}
			}
		} else {
			// Reached when neither condition holds, for example with lava both below and above.
			// Both vertical neighbours are passed with basaltpillarblock and the centre with
			// basalt. No side cells are tested, and there is no random draw on this path.
			world.func_180501_a((new LegacyCompat.BlockPos(x, y + 1, z)), ((LegacyCompat.block("futureminecraf:basaltpillarblock")).func_176223_P()), 3);
			world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)), ((LegacyCompat.block("futureminecraf:basaltpillarblock")).func_176223_P()), 3);
			world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), ((LegacyCompat.block("futureminecraf:basalt")).func_176223_P()), 3);
		}
	}
}
