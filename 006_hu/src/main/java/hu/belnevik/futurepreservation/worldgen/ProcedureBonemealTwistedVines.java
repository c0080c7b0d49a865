/*
 * Runs when the entity's func_184614_ca stack matches a minecraft:dye stack built with 15 as its
 * third argument. Depending on what sits at (x, y, z), it grows twistingvines upward, weepingvines
 * downward or bamboo2 upward. Each new piece goes only into an air cell, and growth stops at the
 * first cell that is not air. For vines, up to three pieces are tried in order, and further pieces
 * depend on successive LegacyCompat.random() draws. One dye is taken from a player through
 * func_174925_a.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureBonemealTwistedVines {
    public static void executeProcedure(final HashMap<String, Object> dependencies) {
        // The checks run in a fixed order and only the first missing key is reported. The entity
        // key is required even though entities that are not living are handled further down.
        if (dependencies.get("entity") == null) {
            System.err.println("Failed to load dependency entity for procedure BonemealTwistedVines!");
            return;
        }
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure BonemealTwistedVines!");
            return;
        }
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure BonemealTwistedVines!");
            return;
        }
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure BonemealTwistedVines!");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure BonemealTwistedVines!");
            return;
        }
        // As in the other procedures, x, y and z must be boxed Integers or the casts below throw
        // ClassCastException.
        LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        // An entity that is not an EntityLivingBase is compared through ItemStack.field_190927_a.
        // Both func_77973_b and func_77960_j must equal those of a fresh dye stack built with 15
        // before anything grows.
        if (((((entity instanceof LegacyCompat.EntityLivingBase) ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a)).func_77973_b() == new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15).func_77973_b()
                && (((entity instanceof LegacyCompat.EntityLivingBase) ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a)).func_77960_j() == new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15).func_77960_j())) {
            // The three growth branches exclude each other and are tested in order: twistingvines
            // first, then weepingvines, then bamboo2 with air above it.
            if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:twistingvines").func_176223_P().func_177230_c())) {
                // If y+1 is not air, this branch does nothing at all, and no dye is taken.
                if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                    world.func_180501_a((new LegacyCompat.BlockPos(x, y + 1, z)), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
                    // The dye is taken after the first piece is placed and before further growth,
                    // and is skipped when the player's field_71075_bZ.field_75098_d is set. A
                    // non-player entity passes this test, but the inner instanceof check means
                    // nothing is removed from it.
                    if ((!(entity instanceof LegacyCompat.EntityPlayer) || !((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d)) {
                        if (entity instanceof LegacyCompat.EntityPlayer) {
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a(new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15).func_77973_b(), 15, 1, null);
                        }
                    }
                    // Each level is tried only after the one before it was placed. For example, a
                    // vine at y = 60 with air up to 66 gets 61, 62 and 63, and possibly 64 and 65.
                    if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 2, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                        world.func_180501_a((new LegacyCompat.BlockPos(x, y + 2, z)), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
                        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 3, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                            world.func_180501_a((new LegacyCompat.BlockPos(x, y + 3, z)), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
                            // Two draws extend the vine: a draw below 0.7 tries y+4, and only then
                            // a second draw below 0.5 tries y+5. Draws of 0.3 and then 0.6 stop at
                            // y+4.
                            if ((LegacyCompat.random() < 0.7)) {
                                if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 4, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                                    world.func_180501_a((new LegacyCompat.BlockPos(x, y + 4, z)), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
                                    if ((LegacyCompat.random() < 0.5)) {
                                        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 5, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                                            world.func_180501_a((new LegacyCompat.BlockPos(x, y + 5, z)), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:weepingvines").func_176223_P().func_177230_c())) {
                // Weeping vines grow downward from y-1. Unlike the twisting branch, the dye is
                // taken before the first piece is placed, and the steps and draws below follow the
                // same pattern.
                if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 1, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                    if ((!(entity instanceof LegacyCompat.EntityPlayer) || !((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d)) {
                        if (entity instanceof LegacyCompat.EntityPlayer) {
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a(new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15).func_77973_b(), 15, 1, null);
                        }
                    }
                    world.func_180501_a((new LegacyCompat.BlockPos(x, y - 1, z)), LegacyCompat.block("futureminecraf:weepingvines").func_176223_P(), 3);
                    if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 2, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                        world.func_180501_a((new LegacyCompat.BlockPos(x, y - 2, z)), LegacyCompat.block("futureminecraf:weepingvines").func_176223_P(), 3);
                        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 3, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                            world.func_180501_a((new LegacyCompat.BlockPos(x, y - 3, z)), LegacyCompat.block("futureminecraf:weepingvines").func_176223_P(), 3);
                            // With draws of 0.2 and then 0.1, and air all the way down, a vine at
                            // y = 40 ends with pieces from 39 down to 35.
                            if ((LegacyCompat.random() < 0.7)) {
                                if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 4, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                                    world.func_180501_a((new LegacyCompat.BlockPos(x, y - 4, z)), LegacyCompat.block("futureminecraf:weepingvines").func_176223_P(), 3);
                                    if ((LegacyCompat.random() < 0.5)) {
                                        if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y - 5, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                                            world.func_180501_a((new LegacyCompat.BlockPos(x, y - 5, z)), LegacyCompat.block("futureminecraf:weepingvines").func_176223_P(), 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y, z))).func_177230_c() == LegacyCompat.block("futureminecraf:bamboo2").func_176223_P().func_177230_c())
                    && (world.func_180495_p((new LegacyCompat.BlockPos(x, y + 1, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                if ((!(entity instanceof LegacyCompat.EntityPlayer) || !((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d)) {
                    // Here a player without field_75098_d set has one dye removed through
                    // func_174925_a, as in the other branches.
                    if (entity instanceof LegacyCompat.EntityPlayer) {
                        ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a(new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15).func_77973_b(), 15, 1, null);
                    }
                }
                // The branch condition has already confirmed that y+1 is air, so this write always
                // happens. A draw below 0.5 then adds y+2 if that cell is air, giving at most two
                // new pieces.
                world.func_180501_a((new LegacyCompat.BlockPos(x, y + 1, z)), LegacyCompat.block("futureminecraf:bamboo2").func_176223_P(), 3);
                if ((LegacyCompat.random() < 0.5)) {
                    if ((world.func_180495_p((new LegacyCompat.BlockPos(x, y + 2, z))).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c())) {
                        world.func_180501_a((new LegacyCompat.BlockPos(x, y + 2, z)), LegacyCompat.block("futureminecraf:bamboo2").func_176223_P(), 3);
                    }
                }
            }
        }
    }
}
