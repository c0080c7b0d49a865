/*
 * Tests the block under the given position against a fixed set of soil blocks. When none matches
 * and world.field_72995_K is false, it calls func_175698_g on the position and, if that returns
 * true, passes the earlier state to func_176226_b. A missing x, y, z or world prints an error and
 * returns before any world access, checked in that order.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureFungiCheckBlock {
    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure FungiCheckBlock!");

            return;
        }

        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure FungiCheckBlock!");

            return;
        }

        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure FungiCheckBlock!");

            return;
        }

        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure FungiCheckBlock!");

            return;
        }

        // The casts unbox Integer values from the map; any other type throws ClassCastException.
        int x = (int) dependencies.get("x");

        int y = (int) dependencies.get("y");

        int z = (int) dependencies.get("z");

        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

        // Break the block (with drops) when it does not stand on a supported soil
        if ((world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat
                .block(("minecraft:grass_block")).func_176223_P().func_177230_c()
                || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block(("minecraft:dirt"))
                .func_176203_a(0).func_177230_c()
                || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block(("minecraft:dirt"))
                .func_176203_a(1).func_177230_c()
                || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block(("minecraft:dirt"))
                .func_176203_a(2).func_177230_c()
                || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block(("minecraft:dirt"))
                .func_176203_a(0).func_177230_c()
                || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block(("futureminecraf:crimsonnylium")).func_176223_P().func_177230_c()
                || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block(("minecraft:mycelium"))
                .func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z))
                .func_177230_c() == LegacyCompat.block(("futureminecraf:warpednylium")).func_176223_P().func_177230_c()) == false) {
            // This branch runs only when none of the comparisons against the block at y-1 matched.
            // Each comparison uses func_177230_c results, so only that part of the state counts.
            // When world.field_72995_K is true, nothing at all happens.
            if (world.field_72995_K == false) {
                {
                    LegacyCompat.BlockPos _blockPos = new LegacyCompat.BlockPos(x, y, z);

                    // _bs is read before func_175698_g runs, so func_176226_b receives the state
                    // that stood at the position before that call, whatever the call leaves there.
                    LegacyCompat.IBlockState _bs = world.func_180495_p(_blockPos);

                    if (world.func_175698_g(_blockPos)) {
                        // This runs only when func_175698_g returned true; the block taken from
                        // _bs is the one asked to act on the world at _blockPos.
                        _bs.func_177230_c().func_176226_b(world, _blockPos, _bs, 1);
                    }
                }

                return;
            }
        }
    }
}
