/*
 * Places "futureminecraf:bamboo2" one block above (x, y, z) when the item from func_184614_ca() is
 * the bamboo item, the block at (x, y, z) is grass or dirt, and the block above is air. It first
 * logs and returns on the first missing dependency and unboxes the rest, then runs the three
 * nested tests in that order. On success, only a player whose field_71075_bZ.field_75098_d is
 * false loses one bamboo item.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedurePlantBamboo {

    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("Failed to load dependency entity for procedure PlantBamboo!");
            return;
        }

        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure PlantBamboo!");
            return;
        }

        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure PlantBamboo!");
            return;
        }

        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure PlantBamboo!");
            return;
        }

        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure PlantBamboo!");
            return;
        }

        // An entity that is not an EntityLivingBase is compared through
        // LegacyCompat.ItemStack.field_190927_a, so for it the planting goes ahead only if that
        // stack's func_77973_b() equals the bamboo item.
        LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

        // Only plant when the entity holds bamboo in its main hand.
        if ((entity instanceof LegacyCompat.EntityLivingBase
                    ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a)
                    .func_77973_b() == new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:bambooitem"), 1).func_77973_b()) {
        // The || chain stops at the first operand that matches. Grass_block is compared through
        // func_176223_P(), and dirt through func_176223_P() and through func_176203_a(0), (1) and
        // (2); every operand reads (x, y, z) again.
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
                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y+1),(z)))
                                .func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {

                                // Players outside creative mode use up one bamboo item.
                                if ((entity instanceof LegacyCompat.EntityPlayer ? ((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d : false) != true)
                        if (entity instanceof LegacyCompat.EntityPlayer)
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a
                                        (new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:bambooitem"), 1).func_77973_b(), -1, 1, null);
                                // Runs whenever the two checks above pass, for any entity, because
                                // the brace-less ifs before it govern only the func_174925_a call.
                                // Example: a creative player, or a living non-player entity
                                // holding the bamboo item, gets bamboo2 placed without losing
                                // anything.
                                world.func_180501_a(new LegacyCompat.BlockPos((x),(y+1),(z)), LegacyCompat.block("futureminecraf:bamboo2").func_176223_P(), 3);
                                }
                    }
        }
        }

}
