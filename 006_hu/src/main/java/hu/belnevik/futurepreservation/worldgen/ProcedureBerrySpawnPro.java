/*
 * Places a berry bush at (x, y, z) when the cell below matches grass_block, and otherwise clears
 * (x, y, z) to air. After the same four-key dependency check as the other procedures, a single
 * LegacyCompat.random() draw picks futureminecraf:berrybushstage2 or berrybushstage3.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBerrySpawnPro {
    public static void executeProcedure(final HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure BerrySpawnPro!");
            return;
        }
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure BerrySpawnPro!");
            return;
        }
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure BerrySpawnPro!");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure BerrySpawnPro!");
            return;
        }
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == LegacyCompat.block("minecraft:grass_block").func_176223_P().func_177230_c())) {
            // Draws below 0.7 give stage 2. A draw of 0.4 places berrybushstage2 and a draw of
            // 0.85 places berrybushstage3.
            if ((LegacyCompat.random() < 0.7)) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage2").func_176223_P(), 3);
            } else {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage3").func_176223_P(), 3);
            }
        } else {
            // The air write happens only when the cell below is not itself air. If y-1 is air, (x,
            // y, z) is left untouched.
            if (!(world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                world.func_180501_a((new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("minecraft:air").func_176223_P(), 3);
            }
        }
    }
}
