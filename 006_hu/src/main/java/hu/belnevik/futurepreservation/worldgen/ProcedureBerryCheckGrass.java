/*
 * Removes what stands at (x, y, z) unless the cell under it, at (x, y-1, z), matches grass_block
 * or one of the dirt entries built with func_176203_a. The method reads x, y, z and world from the
 * dependency map and stops with a System.err message when any of them is missing. When all the
 * comparisons fail, it calls func_175655_b at (x, y, z) with false.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBerryCheckGrass {
    public static void executeProcedure(final HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure BerryCheckGrass!");
            return;
        }
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure BerryCheckGrass!");
            return;
        }
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure BerryCheckGrass!");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure BerryCheckGrass!");
            return;
        }
        // These casts unbox Integer values. A Long or Double stored under x, y or z throws
        // ClassCastException instead of being converted.
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        // Each comparison builds the lower position again, and the method acts only when
        // func_177230_c differs from every listed entry. For example, with y = 64 the cell at 63
        // is tested and the one at 64 is passed to func_175655_b.
        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() != LegacyCompat.block("minecraft:grass_block").func_176223_P().func_177230_c()
                && world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() != LegacyCompat.block("minecraft:dirt").func_176203_a(0).func_177230_c()
                && world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() != LegacyCompat.block("minecraft:dirt").func_176203_a(1).func_177230_c()
                && world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() != LegacyCompat.block("minecraft:dirt").func_176203_a(2).func_177230_c()
                && world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() != LegacyCompat.block("minecraft:dirt").func_176203_a(2).func_177230_c()))
        {
            world.func_175655_b((new LegacyCompat.BlockPos(x, y, z)), false);
        }
    }
}
