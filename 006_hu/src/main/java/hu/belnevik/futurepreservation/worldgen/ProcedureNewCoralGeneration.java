/*
 * Spreads crimson nylium across netherrack from a position, carrying a generation counter named
 * "spread" in tile-entity data. The counter is read at the centre. Each qualifying horizontal
 * neighbour is replaced by futureminecraf:crimsonnyliumspread and given the counter plus one, and
 * the centre finally becomes futureminecraf:crimsonnylium. While the counter is 50 or less,
 * spreading always runs; above that, each call spreads only on a random draw, so the front thins
 * out with distance. A missing x, y, z or world stops the call after a message on System.err.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureNewCoralGeneration {

	public static void executeProcedure(final HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure NewCoralGeneration!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure NewCoralGeneration!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure NewCoralGeneration!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure NewCoralGeneration!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		int i = 0;
		double height = 0;
		double j = 0;
		double k = 0;
		double l = 0;
		double n = 0;
		// The anonymous helper reads the double under the given tag via func_74769_h from the tile
		// entity at the position. It returns -1 when func_175625_s gives null, so a centre with no
		// tile entity counts as -1 and its neighbours get 0.
		double spread = (new Object() {
			public double getValue(LegacyCompat.BlockPos pos, String tag) {
				LegacyCompat.TileEntity tileEntity = world.func_175625_s(pos);
				if (tileEntity != null)
					return tileEntity.getTileData().func_74769_h(tag);
				return -1;
			}
		}.getValue(new LegacyCompat.BlockPos(x, y, z), "spread"));
		// Short-circuit evaluation means the random draw happens only when spread exceeds 50. For
		// example, spread 50 always spreads, while spread 51 spreads only when
		// LegacyCompat.random() is below 0.5.
		if (spread <= 50 || LegacyCompat.random() < 0.5D) {
			// A neighbour qualifies only if it is minecraft:netherrack with minecraft:air directly
			// above it. The four neighbours x+1, x-1, z+1 and z-1 are each handled the same way,
			// in that order.
			if ((world.func_180495_p((new LegacyCompat.BlockPos(x + 1, y + 0, z + 0)))
					.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c())
					&& (world
							.func_180495_p(
									(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x + 1, y + 0, z + 0)),
						LegacyCompat.block("futureminecraf:crimsonnyliumspread")
								.func_176223_P(),
						3);
				// The counter is written only when field_72995_K is false. The tile entity is
				// looked up after the new block is placed, so it is the replacement block's tile
				// entity that receives spread + 1. If there is none, the value is dropped, but
				// func_184138_a is still called with the same state as both old and new.
				if (!world.field_72995_K) {
					LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x + 1, y + 0, z + 0);
					LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
					LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
					if (_tileEntity != null)
						_tileEntity.getTileData().func_74780_a("spread", (spread + 1));
					world.func_184138_a(_bp, _bs, _bs, 3);
				}
			}
			if ((world.func_180495_p((new LegacyCompat.BlockPos(x - 1, y + 0, z + 0)))
					.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c())
					&& (world
							.func_180495_p(
									(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x - 1, y + 0, z + 0)),
						LegacyCompat.block("futureminecraf:crimsonnyliumspread")
								.func_176223_P(),
						3);
				if (!world.field_72995_K) {
					LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 1, y + 0, z + 0);
					LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
					LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
					if (_tileEntity != null)
						_tileEntity.getTileData().func_74780_a("spread", (spread + 1));
					world.func_184138_a(_bp, _bs, _bs, 3);
				}
			}
			if ((world.func_180495_p((new LegacyCompat.BlockPos(x - 0, y + 0, z + 1)))
					.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c())
					&& (world
							.func_180495_p(
									(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x - 0, y + 0, z + 1)),
						LegacyCompat.block("futureminecraf:crimsonnyliumspread")
								.func_176223_P(),
						3);
				if (!world.field_72995_K) {
					LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y + 0, z + 1);
					LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
					LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
					if (_tileEntity != null)
						_tileEntity.getTileData().func_74780_a("spread", (spread + 1));
					world.func_184138_a(_bp, _bs, _bs, 3);
				}
			}
			if ((world.func_180495_p((new LegacyCompat.BlockPos(x - 0, y + 0, z - 1)))
					.func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c())
					&& (world
							.func_180495_p(
									(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1)))
							.func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P()
									.func_177230_c())) {
				world.func_180501_a(
						(new LegacyCompat.BlockPos(x - 0, y + 0, z - 1)),
						LegacyCompat.block("futureminecraf:crimsonnyliumspread")
								.func_176223_P(),
						3);
				if (!world.field_72995_K) {
					LegacyCompat.BlockPos _bp = new LegacyCompat.BlockPos(x - 0, y + 0, z - 1);
					LegacyCompat.TileEntity _tileEntity = world.func_175625_s(_bp);
					LegacyCompat.IBlockState _bs = world.func_180495_p(_bp);
					if (_tileEntity != null)
						_tileEntity.getTileData().func_74780_a("spread", (spread + 1));
					world.func_184138_a(_bp, _bs, _bs, 3);
				}
			}
		}
		// The centre is set to crimsonnylium last, on every call that passes the dependency
		// checks, even when spreading was skipped.
		world.func_180501_a((new LegacyCompat.BlockPos(x + 0, y + 0, z + 0)),
				LegacyCompat.block("futureminecraf:crimsonnylium")
						.func_176223_P(),
				3);
	}
}
