/*
 * Converts the netherrack around one block into basalt delta blocks. If the block directly above
 * is not lava, it checks the four side neighbours at three levels: level with the block, one above
 * and one below. Each neighbour that is netherrack becomes basaltdeltaspread and is given a
 * "spread" value one higher than this block's own. Up to three netherrack blocks straight below
 * become basalt, and the block itself becomes basaltdeltapillar. Each new spread block carries the
 * counter further, so spreading becomes a coin flip once the counter passes 25 or 50. If lava is
 * above, the block reverts to netherrack instead.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBasaltDeltaSpreadPro {
	/**
	 * Every key must be present: a missing x, y, z or world prints a message to System.err and
	 * returns before anything in the world is touched, so a partial map never causes a half-done
	 * spread.
	 */
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure BasaltDeltaSpreadPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure BasaltDeltaSpreadPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure BasaltDeltaSpreadPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure BasaltDeltaSpreadPro!");
			return;
		}
		// These casts unbox the map values, so the caller must store the coordinates as Integer. A
		// Long or Double here would throw ClassCastException after the null checks have passed.
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		int SpreadChance = 0;
		double mulX = 0;
		double mulY = 0;
		double mulZ = 0;
		double realSpreadChance = 0;
		double extraLowChance = 0;
		// The lava test decides the whole outcome. With lava at (x, y+1, z), only the else branch
		// runs and this block becomes netherrack. Otherwise spreading happens and this block
		// becomes a pillar.
		if (world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 1, z + 0))
				.func_177230_c() != LegacyCompat.block("minecraft:lava").func_176223_P().func_177230_c()) {
			// "spread" tile data of this block, -1 when it has no tile entity
			double spread = new Object() {
				// Returns -1 when the position has no tile entity. Since -1 is at or below both
				// thresholds, an untagged starting block spreads in all three layers without any
				// random check, and its neighbours receive spread 0.
				public double getValue(LegacyCompat.BlockPos pos, String tag) {
					LegacyCompat.TileEntity tileEntity = world.func_175625_s(pos);
					return tileEntity != null ? tileEntity.getTileData().func_74769_h(tag) : -1;
				}
			}.getValue(new LegacyCompat.BlockPos(x, y, z), "spread");
			// This is the layer level with the block. It runs unconditionally while spread is 50
			// or less; above that it runs only when the random draw is under 0.5. Example: spread
			// 30 always runs this layer, while spread 51 needs the draw. All four neighbours in a
			// layer share the one draw.
			if (spread <= 50 || LegacyCompat.random() < 0.5) {
				// Only netherrack is replaced, so existing basalt, air or other blocks stop the
				// spread in that direction, and a neighbour is never overwritten twice.
				if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y, z + 0),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					// The tile data is written only when world.field_72995_K is false. When it is
					// true, the neighbour block is still placed but keeps no spread value.
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, y, z + 0);
						// The tile entity is looked up after func_180501_a has placed the new
						// block, so the value lands on the new basaltdeltaspread entry. If there
						// is none, the write is skipped but func_184138_a still runs.
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						// The same state is passed as both old and new values, with the same flag
						// 3 used for placement.
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y, z + 0),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y, z + 1),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y, z + 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y, z - 1),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y, z - 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
			}
			// This layer, one block up, has a stricter threshold of 25 instead of 50. Example: a
			// block with spread 40 always fills its level and lower neighbours, but fills upper
			// ones only on a draw under 0.5. This draw is separate from the other layers' draws.
			if (spread <= 25 || LegacyCompat.random() < 0.5) {
				if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, y + 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y + 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y + 1, z + 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 1, z + 1),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y + 1, z + 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y + 1, z - 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 1, z - 1),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y + 1, z - 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
			}
			// The lower layer uses the same 50 threshold as the level layer but makes its own
			// random draw, so the two can differ for the same block.
			if (spread <= 50 || LegacyCompat.random() < 0.5) {
				if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y - 1, z + 0),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, y - 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y - 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y - 1, z + 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1),
							LegacyCompat.block("futureminecraf:basaltdeltaspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y - 1, z - 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
						if (_tileEntity != null)
							_tileEntity.getTileData().func_74780_a("spread", spread + 1);
						world.func_184138_a(bp, _bs, _bs, 3);
					}
				}
			}
			// Converts the column beneath to basalt, at most three blocks deep (y-1, y-2, y-3). It
			// stops at the first block that is not netherrack. Example: netherrack at y-1, air at
			// y-2 converts only y-1. Unlike the side neighbours, these get no spread value.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z - 0))
					.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
				world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z - 0),
						LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 2, z - 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 2, z - 0),
							LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
					if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 3, z - 0))
							.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
						world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 3, z - 0),
								LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
					}
				}
			}
			// Runs last, after every neighbour write. Spread was already read into a local, so
			// replacing this block does not change the values handed on.
			world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y, z + 0),
					LegacyCompat.block("futureminecraf:basaltdeltapillar").func_176223_P(), 3);
		} else {
			// With lava directly above, no neighbours change and this block is set back to
			// netherrack.
			world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y, z + 0),
					LegacyCompat.block("minecraft:netherrack").func_176223_P(), 3);
		}
	}
}
