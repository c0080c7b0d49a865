/*
 * Turns a living coral at (x, y, z) into its futureminecraf dead counterpart when no face-sharing
 * cell compares equal to minecraft:water. After the usual dependency checks, one combined
 * condition tests the neighbours. Five independent checks then map braincoral, tubecoral,
 * bubblecoral, firecoral and horncoral to their dead variants. Anything else at (x, y, z) is left
 * as it is, even with no water next to it.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureCoralDiesOnLandPr {
    public static void executeProcedure(final HashMap<String, Object> dependencies) {
        // A missing key stops the method before any world access, and only the first absent key is
        // reported.
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure CoralDiesOnLandPr!");
            return;
        }
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure CoralDiesOnLandPr!");
            return;
        }
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure CoralDiesOnLandPr!");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure CoralDiesOnLandPr!");
            return;
        }
        // These casts unbox Integer values. A Long or Double under x, y or z throws
        // ClassCastException.
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        // A coral dies when none of its six neighbours is water
        if ((!(world.func_180495_p((new LegacyCompat.BlockPos(x + 0, y + 1, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 0, y + 1, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 1, y + 0, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 1, y + 0, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 0, y + 0, z + 1))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 0, y + 0, z + 1))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 0, y - 1, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x + 0, y - 1, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x - 1, y - 0, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x - 1, y - 0, z + 0))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x - 0, y - 0, z - 1))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c())
                && !(world.func_180495_p((new LegacyCompat.BlockPos(x - 0, y - 0, z - 1))).func_177230_c() == LegacyCompat.block("minecraft:water").func_176223_P().func_177230_c()))) {
            // The condition above is a conjunction of negations, so one water neighbour is enough
            // to keep the coral. For example, coral at (10, 50, 10) with water only at (10, 51,
            // 10) is unchanged, while coral with no water on any face is replaced. Comparisons use
            // func_177230_c rather than the whole state returned by func_180495_p.
            if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:braincoral").func_176223_P().func_177230_c())) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:deadbraincoral").func_176223_P(), 3);
            }
            // Each check reads the cell again instead of reusing the first read, so later checks
            // compare against whatever an earlier branch has just written.
            if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:tubecoral").func_176223_P().func_177230_c())) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:deadtubecoral").func_176223_P(), 3);
            }
            if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:bubblecoral").func_176223_P().func_177230_c())) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:deadbubblecoral").func_176223_P(), 3);
            }
            if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:firecoral").func_176223_P().func_177230_c())) {
                // Firecoral maps to deadfirecoral in the same way. A new coral type would need
                // another check of this shape.
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:deadfirecoral").func_176223_P(), 3);
            }
            if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:horncoral").func_176223_P().func_177230_c())) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:deadhorncoral").func_176223_P(), 3);
            }
        }
    }
}
