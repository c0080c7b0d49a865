/*
 * Spreads warped nylium outward from the block at (x,y,z). Each of the four horizontal neighbours
 * can turn into a warpednyliumspread block, on the same level, one level up or one level down,
 * when it is netherrack with air directly above. The spread counter read from the centre's tile
 * data is written, plus one, into each new neighbour's tile data, so the counter grows by one per
 * step away from the start. Past a counter of 50 (same level and down) or 25 (up), each batch of
 * four runs only half the time. The centre then becomes plain warpednylium and may get a random
 * plant on top, picked by a chain of random draws.
 */
package hu.belnevik.futurepreservation.worldgen;

public final class ProcedureSpreadWarpedNylium {
    /**
     * Needs the keys x, y, z (Integer) and world (LegacyCompat.World). The checks run in that
     * order, so only the first missing key is printed and the method returns without touching the
     * world. A value of another type fails with ClassCastException at the casts below.
     */
    public static void executeProcedure(java.util.HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure SpreadWarpedNylium!");
        } else if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure SpreadWarpedNylium!");
        } else if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure SpreadWarpedNylium!");
        } else if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure SpreadWarpedNylium!");
        } else {
            int x = (Integer) dependencies.get("x");
            int y = (Integer) dependencies.get("y");
            int z = (Integer) dependencies.get("z");
            LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
            // offsetX0, offsetY0 and offsetZ1 are the loop offsets of the stem search further
            // down. currentAge is not an age but that search's found flag: it stays 0 until a
            // warpedstem block is seen, then becomes 1.
            int currentAge = 0;
            double offsetX0 = 0.0D;
            double offsetY0 = 0.0D;
            double offsetZ0 = 0.0D;
            double offsetX1 = 0.0D;
            double offsetZ1 = 0.0D;

            // Spread counter stored in the tile data; -1 when there is no tile entity
            double age = new Object() {
                // The anonymous class can read world because the local is effectively final. The
                // helper is called once, so age stays fixed for the whole run, even though the
                // centre block is replaced later.
                public double getValue(LegacyCompat.BlockPos pos, String tag) {
                    LegacyCompat.TileEntity tileentity = world.func_175625_s(pos);
                    return tileentity != null ? tileentity.getTileData().func_74769_h(tag) : -1.0D;
                }
            }.getValue(new LegacyCompat.BlockPos(x, y, z), "spread");

            // Same-level batch. Example: age 50 always runs, while age 51 runs only when
            // LegacyCompat.random() returns below 0.5, and that one draw decides all four
            // neighbours together. A missing tile gives age -1, which also passes.
            if (age <= 50.0D || LegacyCompat.random() < 0.5D) {
                // The x+1 neighbour must be netherrack and have air directly above it. Both sides
                // of each comparison use func_177230_c(), once on the world state and once on the
                // named block's default state.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, (y + 1), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    // The new block is placed before the lookup below, so the tile entity found
                    // there belongs to the block just written.
                    world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y, z + 0), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    // The counter is written only when world.field_72995_K is false. Otherwise the
                    // block is still placed, but nothing is stored in its tile data.
                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, y, z + 0);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        // If the placed block has no tile entity, the counter is skipped but
                        // func_184138_a still runs. Example: age 3 stores 4, and age -1 stores 0.
                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        // blockState was read after the write, so the same current state goes in
                        // as both state arguments, with flag 3.
                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The x-1 neighbour gets the same tests and writes as the x+1 one.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, (y + 1), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y, z + 0), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y, z + 0);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The z+1 neighbour. x-0 and x+0 are the same column, so the checked position and
                // the written one agree.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z + 1)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, (y + 1), z + 1)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y, z + 1), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y, z + 1);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The z-1 neighbour, handled like the others on this level.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y, z - 1)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, (y + 1), z - 1)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y, z - 1), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y, z - 1);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }
            }

            // Upward batch with a lower threshold: age 25 always runs, and age 26 or more needs
            // its own fresh draw below 0.5. Example: age 30 always gets the same-level and
            // downward batches, but the upward one only half the time.
            if (age <= 25.0D || LegacyCompat.random() < 0.5D) {
                // Climbs one step: the target is netherrack at y+1 beside the centre, with air at
                // y+2.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, (y + 1), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, (y + 2), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (y + 1), z + 0), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, (y + 1), z + 0);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The x-1 climb, same tests as the x+1 one.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, (y + 1), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, (y + 2), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (y + 1), z + 0), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, (y + 1), z + 0);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The z+1 climb; the x-0 and x+0 forms name the same column.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, (y + 1), z + 1)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, (y + 2), z + 1)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (y + 1), z + 1), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, (y + 1), z + 1);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The z-1 climb, the last of the upward four.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, (y + 1), z - 1)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, (y + 2), z - 1)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (y + 1), z - 1), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, (y + 1), z - 1);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }
            }

            // Downward batch. It uses the same 50 threshold as the same-level batch, but a
            // separate draw.
            if (age <= 50.0D || LegacyCompat.random() < 0.5D) {
                // Steps down: netherrack at y-1 needs air at y, the centre's own height.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y - 1, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, (y - 0), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y - 1, z + 0), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, y - 1, z + 0);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // y+0 and y-0 both equal y, so the air test and the target line up as in the x+1
                // case.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, (y + 0), z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y - 1, z + 0);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The z+1 neighbour one level down.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, (y + 0), z + 1)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y - 1, z + 1);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }

                // The z-1 neighbour one level down, the last spread check.
                if (world.func_180495_p(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1)).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, (y + 0), z - 1)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1), LegacyCompat.block("futureminecraf:warpednyliumspread").func_176223_P(), 3);

                    if (!world.field_72995_K) {
                        LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y - 1, z - 1);
                        LegacyCompat.TileEntity tileentity = world.func_175625_s(bp);
                        LegacyCompat.IBlockState blockState = world.func_180495_p(bp);

                        if (tileentity != null) {
                            tileentity.getTileData().func_74780_a("spread", age + 1.0D);
                        }

                        world.func_184138_a(bp, blockState, blockState, 3);
                    }
                }
            }

            // The centre becomes warpednylium only after every neighbour is handled, whether or
            // not any of them spread. age was read at the start, so replacing the centre does not
            // change the counters written above.
            world.func_180501_a(new LegacyCompat.BlockPos(x + 0, y, z + 0), LegacyCompat.block("futureminecraf:warpednylium").func_176223_P(), 3);

            // Decoration goes at y+1, and only when that cell is air. Each
            // nested test draws a new number. If LegacyCompat.random() is uniform on [0,1), the
            // odds per run are: roots 0.04, twistingvines 0.01, warpedfungi 0.015, stem search
            // 0.0315 and crimsonfungi 0.0035.
            if (LegacyCompat.random() < 0.1D && world.func_180495_p(new LegacyCompat.BlockPos(x, (y + 1), z)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                if (LegacyCompat.random() < 0.5D) {
                    if (LegacyCompat.random() < 0.8D) {
                        world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:warpedroots").func_176223_P(), 3);
                    } else {
                        world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
                    }
                } else if (LegacyCompat.random() < 0.3D) {
                    // Reached in the other half of the 0.1 branch. warpedfungi needs a third draw
                    // below 0.3.
                    world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
                } else if (LegacyCompat.random() < 0.9D) {
                    // Look for a warped stem in the 8x8x8 area around the block
                    offsetX0 = -4.0D;

                    // offsetX0 runs from -4 to +3 and is set only once, while offsetY0 and
                    // offsetZ1 are reset at the start of each pass. That covers 8*8*8 = 512
                    // positions, from (x-4,y-4,z-4) to (x+3,y+3,z+3).
                    for (int index1 = 0; index1 < 8; ++index1) {
                        offsetY0 = -4.0D;

                        for (int index2 = 0; index2 < 8; ++index2) {
                            offsetZ1 = -4.0D;

                            for (int index3 = 0; index3 < 8; ++index3) {
                                // The offsets are whole numbers, so the int casts are exact. A hit
                                // does not stop the loops, so every one of the 512 positions is
                                // still read.
                                if (world.func_180495_p(new LegacyCompat.BlockPos((int) (x + offsetX0), (int) (y + offsetY0), (int) (z + offsetZ1))).func_177230_c() == LegacyCompat.block("futureminecraf:warpedstem").func_176223_P().func_177230_c()) {
                                    currentAge = 1;
                                }

                                ++offsetZ1;
                            }

                            ++offsetY0;
                        }

                        ++offsetX0;
                    }

                    // With no stem nearby, warpedfungispawn is placed. With a stem, one more draw
                    // picks warpedfungi or nethersprout at even odds.
                    if (currentAge == 0) {
                        world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:warpedfungispawn").func_176223_P(), 3);
                    } else if (LegacyCompat.random() < 0.5D) {
                        world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
                    } else {
                        world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:nethersprout").func_176223_P(), 3);
                    }
                } else {
                    // The 0.1 left over after the 0.9 draw places crimsonfungi.
                    world.func_180501_a(new LegacyCompat.BlockPos(x, (y + 1), z), LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
                }
            }
        }
    }
}
