/*
 * Turns netherrack around the block at x, y, z into spreading soul soil, using a counter read from
 * the func_175625_s tile data at that position to limit how far the spread reaches.
 * executeProcedure first checks four dependency keys and reads the counter once. It then tries
 * three rings of four horizontal neighbours: the same level, one up and one down. Each ring is
 * either let through by the counter or decided by one random draw. Every converted neighbour
 * receives futureminecraf:soulsoilspread and, where it has tile data, a counter one higher, so
 * later calls on it spread less reliably. Finally it sinks soul soil and soul sand below the
 * origin, turns the origin to soul soil and rarely adds blocks above.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureSoulSandValleySpread {
	/**
	 * Expects Integer values under x, y and z and a LegacyCompat.World under world. Keys are
	 * checked in that order, so only the first missing one is reported, with one stderr line, and
	 * nothing is touched.
	 */
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure SoulSandValleySpread!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure SoulSandValleySpread!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure SoulSandValleySpread!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure SoulSandValleySpread!");
			return;
		}
		// The (int) cast unboxes through Integer, so a Long or Double stored under x, y or z
		// throws ClassCastException here instead of being converted.
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		{
			int _value = 0;
			double i = 0;
			double j = 0;
			double _setval = 0;
			double _setval1 = 0;
			double _setval2 = 0;
			// Spread counter stored on this block's tile entity, -1 when there is none
			double temp = new Object() {
				public double getValue(LegacyCompat.BlockPos pos, String tag) {
					LegacyCompat.TileEntity tileEntity = world.func_175625_s(pos);
					if (tileEntity != null)
						return tileEntity.getTileData().func_74769_h(tag);
					// -1 is below both thresholds used below (25 and 50), so a block without tile
					// data always tries all twelve neighbours.
					return -1;
				}
			}.getValue(new LegacyCompat.BlockPos(x, y, z), "spread");
			// Same-level ring: it always runs while temp is at most 50; otherwise it runs only
			// when this draw is below 0.5. One draw gates all four neighbours together. Example:
			// temp 30 always runs, while temp 51 depends on the draw.
			if (temp <= 50 || LegacyCompat.random() < 0.5) {
				// A neighbour converts only if it matches netherrack and the block directly above
				// it matches air, so netherrack covered by anything else at this level is left
				// alone.
				if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					// Neighbours receive futureminecraf:soulsoilspread, not the plain soulsoil the
					// origin gets at the end, so the spread carries on from them when they are
					// run.
					world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y, z + 0),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					// The counter is written only when world.field_72995_K is false, and each
					// child gets temp + 1. Example: a source at 50 gives its children 51, and
					// those children then spread at this level only on a winning draw.
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x + 1, y, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						// _bs is read after the replacement, so func_184138_a receives the new
						// soulsoilspread state as both its old and its new state.
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							// A neighbour with no tile data is still converted but keeps no
							// counter, so when it runs it reads -1 and spreads without limit
							// again.
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				// Same test and writes as the x+1 case, mirrored to x-1.
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y, z + 0),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 1, y, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				// z+1 and z-1 complete the four horizontal neighbours; diagonal positions are
				// never touched by any ring.
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y, z + 1),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y, z + 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y, z - 1),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y, z - 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
			}
			// Upward ring: it targets netherrack one level higher with air two above and uses the
			// tighter threshold of 25, so climbing stops being certain sooner than level or
			// downward spread. Example: temp 30 climbs only on a draw below 0.5, yet still always
			// spreads level and down.
			if (temp <= 25 || LegacyCompat.random() < 0.5) {
				if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 2, z + 0))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x + 1, y + 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 2, z + 0))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 1, y + 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y + 1, z + 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 2, z + 1))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 1, z + 1),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y + 1, z + 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y + 1, z - 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 2, z - 1))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 1, z - 1),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y + 1, z - 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
			}
			// Downward ring: threshold 50 again, with its own fresh draw, so once temp is above 50
			// each of the three rings succeeds or fails on its own.
			if (temp <= 50 || LegacyCompat.random() < 0.5) {
				// For targets one level lower, the air check falls at the origin's own level y
				// beside it, so a step down happens only where that side position is open.
				if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 0, z + 0))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y - 1, z + 0),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x + 1, y - 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 0, z + 0))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 1, y - 1, z + 0);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 0, z + 1))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y - 1, z + 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()
						&& world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 0, z - 1))
								.func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
										.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1),
							LegacyCompat.block("futureminecraf:soulsoilspread").func_176223_P(), 3);
					if (!world.field_72995_K) {
						LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y - 1, z - 1);
						LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
						LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
						{
							if (_tileEntity != null)
								_tileEntity.getTileData().func_74780_a("spread", (temp + 1));
						}
						world.func_184138_a(_bp, _bs, _bs, 3);
					}
				}
			}
			// Column below the origin: y-1 and y-2 become soul soil and y-3 becomes soul sand.
			// Each step happens only if the one above it in this chain was netherrack and was
			// replaced, and no counter or draw applies. Example: netherrack at y-1 and y-2 with
			// air at y-3 gives two soul soil blocks and stops.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z - 0))
					.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c()) {
				world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z - 0),
						LegacyCompat.block("futureminecraf:soulsoil").func_176223_P(), 3);
				if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 2, z - 0))
						.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
						.func_177230_c()) {
					world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 2, z - 0),
							LegacyCompat.block("futureminecraf:soulsoil").func_176223_P(), 3);
					if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 3, z - 0))
							.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
									.func_177230_c()) {
						world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 3, z - 0),
								LegacyCompat.block("minecraft:soul_sand").func_176223_P(), 3);
					}
				}
			}
			// The origin always becomes plain soul soil, after its counter was read at the start,
			// so every call converts at least this block whatever the rings did.
			world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y, z + 0),
					LegacyCompat.block("futureminecraf:soulsoil").func_176223_P(), 3);
			// This draw is separate from the others: below 0.01 it puts soulfire directly above
			// the origin without checking what is there.
			if (LegacyCompat.random() < 0.01) {
				world.func_180501_a(new LegacyCompat.BlockPos(x, y + 1, z),
						LegacyCompat.block("futureminecraf:soulfire").func_176223_P(), 3);
			}
			// A further separate draw below 0.001 puts a basaltpillarblock three above the origin,
			// again without checking what occupies that position.
			if (LegacyCompat.random() < 0.001) {
				world.func_180501_a(new LegacyCompat.BlockPos(x, y + 3, z),
						LegacyCompat.block("futureminecraf:basaltpillarblock").func_176223_P(), 3);
			}
		}
	}
}
