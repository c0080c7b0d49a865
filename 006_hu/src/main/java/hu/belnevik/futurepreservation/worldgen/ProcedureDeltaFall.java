/*
 * Turns the cell at (x, y, z) into basalt or air and may extend the shape below it. When the cell
 * above compares equal to air, a LegacyCompat.random() draw below 0.7 clears (x, y, z) to air and
 * any other draw writes futureminecraf:basalt. With anything else above, basalt is written
 * directly. Afterwards, an air cell at y-1 is filled with basaltdeltamountainform.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureDeltaFall {
    public static void executeProcedure(final HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure DeltaFall!");
            return;
        }
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure DeltaFall!");
            return;
        }
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure DeltaFall!");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure DeltaFall!");
            return;
        }
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
            // For example, with air above, a draw of 0.5 leaves air at (x, y, z) and a draw of 0.9
            // leaves basalt.
            if ((LegacyCompat.random() < 0.7)) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("minecraft:air").func_176223_P(), 3);
            } else {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y + 0, z)), LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
            }
        } else {
            world.func_180501_a((new LegacyCompat.BlockPos(x, y + 0, z)), LegacyCompat.block("futureminecraf:basalt").func_176223_P(), 3);
        }
        // This check runs after the first write, whatever its outcome. So even when (x, y, z) was
        // just cleared to air, the cell below it can still receive basaltdeltamountainform.
        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
            world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)), LegacyCompat.block("futureminecraf:basaltdeltamountainform").func_176223_P(), 3);
        }
    }
}
