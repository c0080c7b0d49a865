/*
 * Removes a bamboo block that has lost its support and drops it as an item. It needs "x", "y", "z"
 * and "world" in the dependency map, reports the first missing key on standard error and then does
 * nothing.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBambooBreak {

    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure BambooBreak!");
        } else if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure BambooBreak!");
        } else if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure BambooBreak!");
        } else if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure BambooBreak!");
        } else {
            int x = (int) dependencies.get("x");
            int y = (int) dependencies.get("y");
            int z = (int) dependencies.get("z");
            LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
            // Only the block directly below is tested, by comparing its func_177230_c with that of
            // air's default state. For y=64 it checks y=63, and the block at 64 stays if anything
            // else is there.
            if (world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("minecraft:air").func_176223_P(), 3);
                // The block is cleared in every case, but the single bambooitem drop is spawned
                // only when world.field_72995_K is false.
                if (!world.field_72995_K) {
                    LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:" + "bambooitem"), 1));
                    entityToSpawn.func_174867_a(10);
                    world.func_72838_d(entityToSpawn);
                }

            }

        }
    }
}
