/*
 * Grows a bamboo column by one block at a one-in-two chance per call. It reads "x", "y", "z" and
 * "world" from the dependency map and stops with a message on the first missing key.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBambooGrowth {

    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure BambooGrowth!");
        } else if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure BambooGrowth!");
        } else if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure BambooGrowth!");
        } else if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure BambooGrowth!");
        } else {
            int x = (int) dependencies.get("x");
            int y = (int) dependencies.get("y");
            int z = (int) dependencies.get("z");
            LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
            // All three tests must pass: the block above is air, the block exactly 16 below is not
            // bamboo2, and random() is under 0.5. At y=70 it checks y=71 and y=54. Because &&
            // short-circuits, a random value is drawn only when the first two tests pass.
            if (world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x, y - 16, z)).func_177230_c() != LegacyCompat.block("futureminecraf:bamboo2").func_176223_P().func_177230_c() && LegacyCompat.random() < 0.5D) {
                // The new top is bamboo2's default state, placed one block above the given
                // position.
                world.func_180501_a(new LegacyCompat.BlockPos(x, y + 1, z), LegacyCompat.block("futureminecraf:bamboo2").func_176223_P(), 3);
            }

        }
    }
}
