/*
 * Grows plants and spreads nylium around a block when an entity's stack passes a dye test. First
 * it scans all 25 cells of the 5x5 square at height y centred on (x, z). On each warpednylium cell
 * whose cell above passes func_175623_d, random draws may place warpedroots, warpedfungi or
 * crimsonfungi one block up. A second pass, run strictly after the first, may rewrite the centre
 * block. It sets warpednylium, crimsonnylium or a coin flip between them, depending on which
 * nylium sits among the centre's eight same-height neighbours and whether the block above is
 * minecraft:air.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

/**
 * Holds no fields, only the static entry point, so a call depends on nothing but its dependencies
 * map and the world object it carries. Repeated calls share no state.
 */
public final class ProcedureWarpedBonemealNylium {

	/**
	 * Expects five keys: entity, x, y, z and world. The method returns nothing and reports a
	 * missing key only on System.err, never by exception. Blocks are changed only through the
	 * world taken from the map, and every write sets a block at y or y + 1 inside the 5x5 square
	 * around (x, z).
	 */
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		// The keys are tested in a fixed order, and the first null one ends the call before any
		// block is read. A map lacking both x and world prints only the x message. An absent key
		// and a key mapped to null look the same to get, so both fail here.
		if (dependencies.get("entity") == null) {
			System.err.println("Failed to load dependency entity for procedure WarpedBonemealNylium!");
			return;
		}
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WarpedBonemealNylium!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WarpedBonemealNylium!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WarpedBonemealNylium!");
			return;
		}
		// world is checked last, so its message appears only once entity and all three coordinates
		// are present.
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WarpedBonemealNylium!");
			return;
		}
		// Each cast is checked only at run time. A value of another type under entity or world
		// throws ClassCastException here, after every null check has already passed.
		LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
		// Casting Object to int goes through Integer, so x, y and z must be stored as boxed
		// Integer values. A Long or Double under these keys throws ClassCastException rather than
		// being converted.
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// Gate for the first pass. An entity that is not an EntityLivingBase contributes
		// LegacyCompat.ItemStack.field_190927_a in place of the func_184614_ca stack. The stack
		// must equal a freshly built minecraft:dye stack, with arguments 1 and 15, on both
		// func_77973_b and func_77960_j. A stack that matches on func_77973_b but has another
		// func_77960_j value fails, and the reference stack is rebuilt for each side of the test.
		if ((entity instanceof LegacyCompat.EntityLivingBase ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a)
				.func_77973_b() == (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b() && (entity instanceof LegacyCompat.EntityLivingBase
				? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca()
				: LegacyCompat.ItemStack.field_190927_a).func_77960_j() == (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77960_j()) {
			// Offset (0, 0), the centre. Only this cell's branch can call func_174925_a. Blocks
			// are compared with == on the func_177230_c results of both sides rather than on the
			// state objects, so the state read from the world need not be the func_176223_P state
			// itself.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y, z + 0)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c()) {
				// Nothing grows, and nothing is taken from the inventory, unless func_175623_d
				// holds for the cell one block up. Every other offset uses the same guard.
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 0, y + 1, z + 0))) {
					// For a non-player entity the ternary yields false, so the negation is true
					// and this block is entered. The instanceof test just below then skips the
					// removal. For an EntityPlayer, removal happens only when
					// field_71075_bZ.field_75098_d is false.
					if (!((entity instanceof LegacyCompat.EntityPlayer) ? ((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d : false)) {
						// func_174925_a receives the dye item, 15, 1 and null at most once per
						// call. It runs before any random draw, so it happens even if none of the
						// 25 cells ends up growing anything.
						if (entity instanceof LegacyCompat.EntityPlayer) {
							((LegacyCompat.EntityPlayer) entity).field_71071_by
									.func_174925_a((new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b(), 15, 1, null);
						}
					}
					// Three nested draws pick the outcome. A first draw of 0.28 or more leaves the
					// cell unchanged. If the second draw is 0.11 or more, warpedroots grow.
					// Otherwise a third draw over 0.98 gives crimsonfungi and anything else gives
					// warpedfungi. If random() is uniform on [0, 1), that is 72% nothing, 0.28 ×
					// 0.89 ≈ 24.9% roots, 0.28 × 0.11 × 0.98 ≈ 3.0% warpedfungi and 0.28 × 0.11 ×
					// 0.02 ≈ 0.06% crimsonfungi.
					if (LegacyCompat.random() < 0.28) {
						// Only draws below 0.11 reach the fungus choice. A draw of exactly 0.11
						// goes to warpedroots.
						if (LegacyCompat.random() < 0.11) {
							// The test is strictly greater than 0.98, so a draw of exactly 0.98
							// still yields warpedfungi.
							if (LegacyCompat.random() > 0.98) {
								// Every write in this method passes 3 as the last argument of
								// func_180501_a. This position drops the + 0 terms but names the
								// same cell that the checks above tested.
								world.func_180501_a(new LegacyCompat.BlockPos(x, y + 1, z),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x, y + 1, z),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							// Roots are the common outcome: at the centre, about 89% of the growth
							// that passes the 0.28 draw lands here.
							world.func_180501_a(new LegacyCompat.BlockPos(x, y + 1, z),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+1, 0), with the same growth rule as the centre but no inventory step. Each
			// offset uses zero to three draws. It uses none when its checks fail, one when the
			// first draw is 0.28 or more, two for roots and three for either fungus.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 0)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+2, 0), the square's edge on +x. The scan visits the axis arms (+x, +z, -x,
			// -z) first, then the diagonals, then the eight remaining cells, and random draws are
			// consumed in that order.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 2, y, z + 0)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 2, y + 1, z + 0))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 0),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (0, +1). Each offset tests and writes only its own column, at y and y + 1. A
			// plant placed at an earlier offset therefore never changes what a later offset sees,
			// and the visiting order affects only which draws each cell receives.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y, z + 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (0, +2), the square's edge on +z.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y, z + 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 0, y + 1, z + 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z + 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-1, 0). This cell is one of the eight ring neighbours the second pass reads,
			// but the first pass writes only above it, at y + 1, so the second pass still sees the
			// same block at y.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 0)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-2, 0), the square's edge on -x. Outer-ring cells like this one can grow
			// plants but are never consulted by the second pass.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 2, y, z + 0)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 2, y + 1, z + 0))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 0),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 0),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (0, -1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y, z - 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (0, -2), the last of the eight axis cells. Nine cells, including the centre,
			// have been tried at this point.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y, z - 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 0, y + 1, z - 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y + 1, z - 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+1, +1), the first diagonal. The diagonals run pairwise outward: (+1, +1),
			// (+2, +2), then (-1, -1), (-2, -2), and so on.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 1, y + 1, z + 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+2, +2), a corner of the 5x5 square.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 2, y, z + 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 2, y + 1, z + 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-1, -1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 1, y + 1, z - 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z - 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-2, -2), the opposite corner. If all 25 cells are warpednylium with room
			// above, about 25 × 0.28 = 7 cells grow something per call.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 2, y, z - 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 2, y + 1, z - 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z - 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+1, -1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 1, y + 1, z - 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z - 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+2, -2), a corner.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 2, y, z - 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 2, y + 1, z - 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z - 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-1, +1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 1, y + 1, z + 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-2, +2), the last corner and the last diagonal. Seventeen cells have been
			// tried so far.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 2, y, z + 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 2, y + 1, z + 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+1, -2), the first of the eight cells that lie neither on an axis nor on a
			// diagonal.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 1, y + 1, z - 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z - 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+2, -1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 2, y, z - 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 2, y + 1, z - 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z - 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-1, +2).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 1, y + 1, z + 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-2, +1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 2, y, z + 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 2, y + 1, z + 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z + 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-2, -1).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 2, y, z - 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 2, y + 1, z - 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z - 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 2, y + 1, z - 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (-1, -2).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x - 1, y + 1, z - 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z - 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z - 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+1, +2).
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 2)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 1, y + 1, z + 2))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 2),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 2),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
			// Offset (+2, +1), the last of the 25 cells, so every cell of the 5x5 square has been
			// tried exactly once. Over all 25, the expected yield is about 6.2 roots, 0.75
			// warpedfungi and 0.015 crimsonfungi.
			if (world.func_180495_p(new LegacyCompat.BlockPos(x + 2, y, z + 1)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
					.func_177230_c()) {
				if (world.func_175623_d(new LegacyCompat.BlockPos(x + 2, y + 1, z + 1))) {
					if (LegacyCompat.random() < 0.28) {
						if (LegacyCompat.random() < 0.11) {
							if (LegacyCompat.random() > 0.98) {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
							} else {
								world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 1),
										LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
							}
						} else {
							world.func_180501_a(new LegacyCompat.BlockPos(x + 2, y + 1, z + 1),
									LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
						}
					}
				}
			}
		}
		// Gate for the second pass, with the same dye test as the first. It is evaluated afresh
		// rather than reused, so it sees the stack as it stands after the first pass. The second
		// pass runs even if the first pass changed nothing.
		if ((entity instanceof LegacyCompat.EntityLivingBase ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a)
				.func_77973_b() == (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b() && (entity instanceof LegacyCompat.EntityLivingBase
				? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca()
				: LegacyCompat.ItemStack.field_190927_a).func_77960_j() == (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77960_j()) {
			// Because && binds tighter than ||, the first group reads (none of the eight
			// neighbours is crimsonnylium) || (the block above is not minecraft:air). The trailing
			// test requires the block above to be air, which makes the second disjunct false. The
			// case therefore reduces to: no crimsonnylium neighbour, at least one warpednylium
			// neighbour, and air above. Example: warpednylium at (x + 1, z), stone on the other
			// seven and air above gives warpednylium.
			if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 1)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 1)).func_177230_c() != LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z - 0)).func_177230_c() != LegacyCompat
					.block("minecraft:air").func_176223_P().func_177230_c())
					&& (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z)).func_177230_c() == LegacyCompat
							.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z)).func_177230_c()
							== LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
									.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() == LegacyCompat
											.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
													.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() == LegacyCompat
															.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
																	.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1)).func_177230_c()
																	== LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
																			.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 1)).func_177230_c()
																			== LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
																					.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1))
																					.func_177230_c() == LegacyCompat
																							.block("futureminecraf:warpednylium").func_176223_P().func_177230_c()
																					|| world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 1))
																							.func_177230_c() == LegacyCompat
																									.block("futureminecraf:warpednylium").func_176223_P().func_177230_c())
							&& world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z - 0)).func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P().func_177230_c()) {
				// The centre's own block is never tested, so whatever is at (x, y, z), including a
				// block that is already warpednylium, is replaced. If the first pass grew a plant
				// at (x, y + 1, z), the air test fails and none of the three rewrites runs.
				world.func_180501_a(new LegacyCompat.BlockPos(x, y, z),
						LegacyCompat.block("futureminecraf:warpednylium").func_176223_P(), 3);
			} else if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z)).func_177230_c() != LegacyCompat
					.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z)).func_177230_c()
					!= LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world
							.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() != LegacyCompat
									.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world
											.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() != LegacyCompat
													.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world
															.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1)).func_177230_c()
															!= LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world
																	.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 1)).func_177230_c()
																	!= LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world
																			.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1)).func_177230_c()
																			!= LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() && world
																					.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 1))
																					.func_177230_c() != LegacyCompat
																							.block("futureminecraf:warpednylium").func_176223_P().func_177230_c()
							|| world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z - 0)).func_177230_c() != LegacyCompat
									.block("minecraft:air").func_176223_P().func_177230_c())
					&& (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z)).func_177230_c() == LegacyCompat
							.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z))
									.func_177230_c() == LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
											.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() == LegacyCompat
													.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
															.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() == LegacyCompat
																	.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
																			.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1)).func_177230_c()
																			== LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
																					.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 1))
																					.func_177230_c() == LegacyCompat
																							.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c()
																					|| world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1))
																							.func_177230_c() == LegacyCompat
																									.block("futureminecraf:crimsonnylium").func_176223_P()
																									.func_177230_c()
																					|| world
																							.func_180495_p(
																									new LegacyCompat.BlockPos(x - 1, y, z + 1))
																							.func_177230_c() == LegacyCompat
																									.block("futureminecraf:crimsonnylium").func_176223_P()
																									.func_177230_c())
							&& world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z - 0)).func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P().func_177230_c()) {
				// Mirror of the warped case, with the roles swapped. It applies when no neighbour
				// is warpednylium, at least one is crimsonnylium and the block above is
				// minecraft:air. It is tried only when the warped case failed, and the two cannot
				// both hold because one needs no crimson neighbour and the other needs one.
				world.func_180501_a(new LegacyCompat.BlockPos(x, y, z),
						LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P(), 3);
			} else if ((world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z)).func_177230_c() == LegacyCompat
					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z)).func_177230_c()
					== LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
							.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() == LegacyCompat
									.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
											.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() == LegacyCompat
													.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
															.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1)).func_177230_c()
															== LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
																	.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z - 1)).func_177230_c()
																	== LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c() || world
																			.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1))
																			.func_177230_c() == LegacyCompat
																					.block("futureminecraf:crimsonnylium").func_176223_P().func_177230_c()
																			|| world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 1))
																					.func_177230_c() == LegacyCompat
																							.block("futureminecraf:crimsonnylium").func_176223_P()
																							.func_177230_c())
							&& world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z - 0)).func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P().func_177230_c()
							&& (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z)).func_177230_c() == LegacyCompat
									.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z))
											.func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
													.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() == LegacyCompat
															.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
																	.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() == LegacyCompat
																			.block("futureminecraf:warpednylium").func_176223_P().func_177230_c() || world
																					.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z - 1))
																					.func_177230_c() == LegacyCompat
																							.block("futureminecraf:warpednylium").func_176223_P().func_177230_c()
																					|| world
																							.func_180495_p(
																									new LegacyCompat.BlockPos(x + 1, y, z - 1))
																							.func_177230_c() == LegacyCompat
																									.block("futureminecraf:warpednylium").func_176223_P()
																									.func_177230_c()
																					|| world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 1))
																							.func_177230_c() == LegacyCompat
																									.block("futureminecraf:warpednylium").func_176223_P()
																									.func_177230_c()
																					|| world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 1))
																							.func_177230_c() == LegacyCompat
																									.block("futureminecraf:warpednylium").func_176223_P()
																									.func_177230_c())
							&& world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z - 0)).func_177230_c() == LegacyCompat
									.block("minecraft:air").func_176223_P().func_177230_c()) {
				// Reached when the eight neighbours include at least one crimsonnylium and at
				// least one warpednylium, with air above. Example: warpednylium at (x + 1, z) and
				// crimsonnylium at (x - 1, z). A draw below 0.5 writes warpednylium, otherwise
				// crimsonnylium. If no neighbour is either kind, all three cases fail and the
				// centre is left as it was.
				if (LegacyCompat.random() < 0.5) {
					// Exactly 0.5 falls to the crimsonnylium write below. This is the only draw
					// the second pass makes.
					world.func_180501_a(new LegacyCompat.BlockPos(x, y, z),
							LegacyCompat.block("futureminecraf:warpednylium").func_176223_P(), 3);
				} else {
					// The crimsonnylium choice for this mixed-neighbour case. Like every write in
					// this pass, it targets only (x, y, z), so the eight neighbours are read but
					// never changed.
					world.func_180501_a(new LegacyCompat.BlockPos(x, y, z),
							LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P(), 3);
				}
			}
		}
	}
}
