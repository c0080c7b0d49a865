/*
 * Grows a random basalt column with a flat top layer at the given position, or else writes a
 * single basalt block there. The values x, y, z and world are read from the dependency map. If the
 * block above the origin matches air, a 0.1 chance picks a height, fills the column downward from
 * that height, then writes basaltdeltamountainform on the air cells of an 8 by 8 square at the top
 * level. Every other outcome writes basalt at the origin itself.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureDeltaPillar {
    public static void executeProcedure(HashMap<String, Object> dependencies) {
        // The checks run in the order x, y, z, world, so only the first missing key is reported,
        // and the method returns before touching the world.
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure DeltaPillar!");

            return;
        }

        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure DeltaPillar!");

            return;
        }

        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure DeltaPillar!");

            return;
        }

        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure DeltaPillar!");

            return;
        }

        // Casting the map's Object to int unboxes an Integer; a value of any other type throws
        // ClassCastException.
        int x = (int) dependencies.get("x");

        int y = (int) dependencies.get("y");

        int z = (int) dependencies.get("z");

        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

        double h = 0;

        double t = 0;

        double i = 0;

        double r = 0;

        int b = 0;

        // The test compares the func_177230_c result of the state at y+1 with that of air's
        // default state, so only that part of the state decides the match.
        if (world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z))
                .func_177230_c() == LegacyCompat.block(("minecraft:air")).func_176223_P().func_177230_c()) {
            if (LegacyCompat.random() < 0.1) {
                // Height example: a draw of 0.46 gives round(5.06) = 5, so the loop tries y+5 down
                // to y+1. A height of 0 skips the column loop entirely, and the square below is
                // then written at level y.
                h = Math.round(LegacyCompat.random() * 11);

                b = 0;

                t = h;

                // Fill the pillar from the top down until a non-air block is reached
                for (int index0 = 0; index0 < (int) h; index0++) {
                    if (world.func_180495_p(new LegacyCompat.BlockPos(x, (int) (y + t), z)).func_177230_c() == LegacyCompat
                            .block(("minecraft:air")).func_176223_P().func_177230_c()) {
                        world.func_180501_a(new LegacyCompat.BlockPos(x, (int) (y + t), z),
                                LegacyCompat.block(("futureminecraf:basalt")).func_176223_P(), 3);
                    } else {
                        // Stopping at the first non-air cell leaves everything below it untouched,
                        // even air further down.
                        break;
                    }

                    t += (-1);

                    b = b + 1;
                }

                // i and r each start at -4 and advance eight times, so the square covers offsets
                // -4 through +3 on both axes at level y+h. The centre cell is already basalt if
                // the column top was air, so the air test skips it.
                i = -4;

                b = 0;

                for (int index1 = 0; index1 < 8; index1++) {
                    r = -4;

                    for (int index2 = 0; index2 < 8; index2++) {
                        if (world.func_180495_p(new LegacyCompat.BlockPos((int) (x + i), (int) (y + h), (int) (z + r)))
                                .func_177230_c() == LegacyCompat.block(("minecraft:air")).func_176223_P().func_177230_c()) {
                            world.func_180501_a(new LegacyCompat.BlockPos((int) (x + i), (int) (y + h), (int) (z + r)),
                                    LegacyCompat.block(("futureminecraf:basaltdeltamountainform")).func_176223_P(), 3);
                        }

                        r += 1;

                        b = b + 1;
                    }

                    i += 1;

                    b = b + 1;
                }
            } else {
                world.func_180501_a(new LegacyCompat.BlockPos(x, y + 0, z),
                        LegacyCompat.block(("futureminecraf:basalt")).func_176223_P(), 3);
            }
        } else {
            world.func_180501_a(new LegacyCompat.BlockPos(x, y + 0, z),
                    LegacyCompat.block(("futureminecraf:basalt")).func_176223_P(), 3);
        }
    }
}
