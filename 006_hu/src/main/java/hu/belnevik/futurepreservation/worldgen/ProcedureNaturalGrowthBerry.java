/*
 * Advances a berry bush at the given position by one growth stage, gated by a random draw.
 * futureminecraf:berrybushstage0 becomes stage1, stage1 becomes stage2 and stage2 becomes stage3.
 * Any other block, stage3 included, is left alone. A missing x, y, z or world stops the call after
 * a message on System.err.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureNaturalGrowthBerry {

	public static void executeProcedure(final HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure NaturalGrowthBerry!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure NaturalGrowthBerry!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure NaturalGrowthBerry!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure NaturalGrowthBerry!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// LegacyCompat.random() is drawn once, before any state is read, and must be below 0.1 for
		// any stage to advance.
		if (LegacyCompat.random() < 0.1D) {
			// The else-if chain lets one call move at most one stage. For example, a stage0 bush
			// becomes stage1, and the stage1 branch is never reached in that same call.
			if (new Object() {
				// Two states count as equal when their func_177230_c results match and their
				// func_176201_c values match. If computing those throws any Exception, the helper
				// falls back to comparing func_177230_c alone.
				public boolean blockEquals(LegacyCompat.IBlockState a, LegacyCompat.IBlockState b) {
					try {
						return a.func_177230_c() == b.func_177230_c()
								&& (a.func_177230_c().func_176201_c(a)) == (b.func_177230_c().func_176201_c(b));
					} catch (Exception ex) {
						return a.func_177230_c() == b.func_177230_c();
					}
				}
			}.blockEquals(world
					.func_180495_p(
							(new LegacyCompat.BlockPos(x, y, z))),
					LegacyCompat.block("futureminecraf:berrybushstage2")
							.func_176223_P())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x, y, z)),
						LegacyCompat.block("futureminecraf:berrybushstage3")
								.func_176223_P(),
						3);
			} else if (new Object() {
				public boolean blockEquals(LegacyCompat.IBlockState a, LegacyCompat.IBlockState b) {
					try {
						return a.func_177230_c() == b.func_177230_c()
								&& (a.func_177230_c().func_176201_c(a)) == (b.func_177230_c().func_176201_c(b));
					} catch (Exception ex) {
						return a.func_177230_c() == b.func_177230_c();
					}
				}
			}.blockEquals(world
					.func_180495_p(
							(new LegacyCompat.BlockPos(x, y, z))),
					LegacyCompat.block("futureminecraf:berrybushstage1")
							.func_176223_P())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x, y, z)),
						LegacyCompat.block("futureminecraf:berrybushstage2")
								.func_176223_P(),
						3);
			} else if (new Object() {
				public boolean blockEquals(LegacyCompat.IBlockState a, LegacyCompat.IBlockState b) {
					try {
						return a.func_177230_c() == b.func_177230_c()
								&& (a.func_177230_c().func_176201_c(a)) == (b.func_177230_c().func_176201_c(b));
					} catch (Exception ex) {
						return a.func_177230_c() == b.func_177230_c();
					}
				}
			}.blockEquals(world
					.func_180495_p(
							(new LegacyCompat.BlockPos(x, y, z))),
					LegacyCompat.block("futureminecraf:berrybushstage0")
							.func_176223_P())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x, y, z)),
						LegacyCompat.block("futureminecraf:berrybushstage1")
								.func_176223_P(),
						3);
			}
		}
	}
}
