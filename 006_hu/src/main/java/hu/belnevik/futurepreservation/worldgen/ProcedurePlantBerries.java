/*
 * Puts "futureminecraf:berrybushstage0" on top of a grass or dirt block at (x, y, z) when
 * func_184614_ca() yields the "futureminecraf:sweetberry" item and the space above is air. The
 * steps mirror the bamboo procedure in order: dependency checks that log and return, unboxing,
 * then the tests for held item, ground and air. Last come an optional item removal and the block
 * write.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedurePlantBerries {

    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("Failed to load dependency entity for procedure PlantBerries!");
            return;
        }

        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure PlantBerries!");
            return;
        }

        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure PlantBerries!");
            return;
        }

        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure PlantBerries!");
            return;
        }

        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure PlantBerries!");
            return;
        }

        // Cast without an instanceof check, so a value of another type under "entity" throws
        // ClassCastException here; the later instanceof tests only choose between branches.
        LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

        // Only plant when the entity holds sweet berries in its main hand.
        if ((entity instanceof LegacyCompat.EntityLivingBase
                    ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a)
                    .func_77973_b() == new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1).func_77973_b()) {
        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y),(z)))
                    .func_177230_c() == LegacyCompat.block("minecraft:grass_block").func_176223_P().func_177230_c()
                    || world.func_180495_p(new LegacyCompat.BlockPos((x),(y),(z)))
                                .func_177230_c() == LegacyCompat.block("minecraft:dirt").func_176223_P().func_177230_c()
                    || world.func_180495_p(new LegacyCompat.BlockPos((x),(y),(z)))
                                .func_177230_c() == LegacyCompat.block("minecraft:dirt").func_176203_a(0).func_177230_c()
                    || world.func_180495_p(new LegacyCompat.BlockPos((x),(y),(z)))
                                .func_177230_c() == LegacyCompat.block("minecraft:dirt").func_176203_a(1).func_177230_c()
                    || world.func_180495_p(new LegacyCompat.BlockPos((x),(y),(z)))
                                .func_177230_c() == LegacyCompat.block("minecraft:dirt").func_176203_a(2).func_177230_c()) {
                    // Only (x, y + 1, z) must be air; nothing higher is read, so a bush can be
                    // placed directly under any other block.
                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y+1),(z)))
                                .func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {

                                // Players outside creative mode use up one sweet berry.
                                if ((entity instanceof LegacyCompat.EntityPlayer ? ((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d : false) != true)
                        if (entity instanceof LegacyCompat.EntityPlayer)
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a
                                        (new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1).func_77973_b(), -1, 1, null);
                                // Outside the creative and player tests above, which guard only
                                // the func_174925_a call, so every entity that reaches this point
                                // gets the bush placed, whether or not an item was removed.
                                world.func_180501_a(new LegacyCompat.BlockPos((x),(y+1),(z)), LegacyCompat.block("futureminecraf:berrybushstage0").func_176223_P(), 3);
                                }
                    }
        }
        }

}
