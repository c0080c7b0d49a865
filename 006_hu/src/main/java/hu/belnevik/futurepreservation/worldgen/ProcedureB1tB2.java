/*
 * Grows or harvests a four-stage berry bush at a given position when an entity acts on it, taking
 * all inputs from a string-keyed dependency map. The map must hold "entity", "x", "y", "z" and
 * "world"; the first missing key is reported on standard error and nothing else happens. If the
 * entity holds a "minecraft:dye" stack with metadata 15, a stage 0, 1 or 2 bush moves up one stage
 * and a player may lose one such item. A stage 3 bush is instead reset to stage 1 and drops
 * berries. Without that item, stage 3 and stage 2 bushes are harvested. Every block comparison
 * goes through the same inline blockEquals helper.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureB1tB2 {

    /**
     * Keys are tested in a fixed order, so if both "x" and "world" are absent only the message for
     * x is printed; the method returns normally in every case.
     */
    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("Failed to load dependency entity for procedure B1tB2!");
        } else if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure B1tB2!");
        } else if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure B1tB2!");
        } else if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure B1tB2!");
        } else if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure B1tB2!");
        } else {
            // The (int) casts unbox the map values, so x, y and z must be stored as Integer; any
            // other type throws ClassCastException here.
            LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
            int x = (int) dependencies.get("x");
            int y = (int) dependencies.get("y");
            int z = (int) dependencies.get("z");
            LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
            // A non-living entity is tested with ItemStack.field_190927_a in place of a held
            // stack. Both func_77973_b and func_77960_j must equal those of a freshly built dye
            // stack with metadata 15; for example, a dye stack with metadata 4 fails this test and
            // falls through to the harvest branches below.
            if ((entity instanceof LegacyCompat.EntityLivingBase entityLivingBase ? entityLivingBase.func_184614_ca() : LegacyCompat.ItemStack.field_190927_a).func_77973_b() == (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b() && (entity instanceof LegacyCompat.EntityLivingBase entityLivingBase2 ? entityLivingBase2.func_184614_ca() : LegacyCompat.ItemStack.field_190927_a).func_77960_j() == (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77960_j()) {
                // These particles are sent only on a WorldServer and are centred on the block by
                // adding 0.5 to each coordinate; the later func_175688_a calls run on any world at
                // the unshifted corner coordinates.
                if (world instanceof LegacyCompat.WorldServer) {
                    ((LegacyCompat.WorldServer) world).func_175739_a(LegacyCompat.EnumParticleTypes.VILLAGER_HAPPY, (double) x + 0.5D, (double) y + 0.5D, (double) z + 0.5D, 30, 0.25D, 0.25D, 0.25D, 1.0D);
                }

                // Each test reads the current state once and only one branch of the chain runs, so
                // a single call moves the bush at most one stage: 0 to 1, 1 to 2, or 2 to 3.
                if ((new Object() {
                    // Two states match when func_177230_c returns the same object for both and
                    // that block's func_176201_c gives equal values for them. If either call
                    // throws, only func_177230_c is compared.
                    public boolean blockEquals(LegacyCompat.IBlockState b1, LegacyCompat.IBlockState b2) {
                        try {
                            return b1.func_177230_c() != b2.func_177230_c() ? false : b1.func_177230_c().func_176201_c(b1) == b2.func_177230_c().func_176201_c(b2);
                        } catch (Exception e) {
                            return b1.func_177230_c() == b2.func_177230_c();
                        }
                    }
                }).blockEquals(world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage2").func_176223_P())) {
                    // The next stage's default state from func_176223_P is written, so no other
                    // property of the current state is carried over.
                    world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("futureminecraf:berrybushstage3").func_176223_P(), 3);
                    // For a player this test reduces to field_71075_bZ.field_75098_d not being
                    // set. Other entities pass it, but the inner check skips them, so only players
                    // lose an item.
                    if (!(entity instanceof LegacyCompat.EntityPlayer && ((LegacyCompat.EntityPlayer)entity).field_71075_bZ.field_75098_d) || !(entity instanceof LegacyCompat.EntityPlayer)) {
                        if (entity instanceof LegacyCompat.EntityPlayer) {
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a((new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b(), 15, 1, null);
                        }
                    }

                    world.func_175688_a(LegacyCompat.EnumParticleTypes.VILLAGER_HAPPY, x, y, z, 1.0D, 1.0D, 1.0D);
                } else if ((new Object() {
                    public boolean blockEquals(LegacyCompat.IBlockState b1, LegacyCompat.IBlockState b2) {
                        try {
                            return b1.func_177230_c() != b2.func_177230_c() ? false : b1.func_177230_c().func_176201_c(b1) == b2.func_177230_c().func_176201_c(b2);
                        } catch (Exception e) {
                            return b1.func_177230_c() == b2.func_177230_c();
                        }
                    }
                }).blockEquals(world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage1").func_176223_P())) {
                    // Same pattern as the stage 2 branch: the state is replaced by stage 2's
                    // default state, then the item cost and particles follow.
                    world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("futureminecraf:berrybushstage2").func_176223_P(), 3);
                    if (!(entity instanceof LegacyCompat.EntityPlayer && ((LegacyCompat.EntityPlayer)entity).field_71075_bZ.field_75098_d) || !(entity instanceof LegacyCompat.EntityPlayer)) {
                        if (entity instanceof LegacyCompat.EntityPlayer) {
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a((new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b(), 15, 1, null);
                        }
                    }

                    world.func_175688_a(LegacyCompat.EnumParticleTypes.VILLAGER_HAPPY, x, y, z, 1.0D, 1.0D, 1.0D);
                } else if ((new Object() {
                    public boolean blockEquals(LegacyCompat.IBlockState b1, LegacyCompat.IBlockState b2) {
                        try {
                            return b1.func_177230_c() != b2.func_177230_c() ? false : b1.func_177230_c().func_176201_c(b1) == b2.func_177230_c().func_176201_c(b2);
                        } catch (Exception e) {
                            return b1.func_177230_c() == b2.func_177230_c();
                        }
                    }
                }).blockEquals(world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage0").func_176223_P())) {
                    // Stage 0 is the lowest stage handled here; it moves to stage 1 with the same
                    // item cost and particles.
                    world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("futureminecraf:berrybushstage1").func_176223_P(), 3);
                    if (!(entity instanceof LegacyCompat.EntityPlayer && ((LegacyCompat.EntityPlayer)entity).field_71075_bZ.field_75098_d) || !(entity instanceof LegacyCompat.EntityPlayer)) {
                        if (entity instanceof LegacyCompat.EntityPlayer) {
                            ((LegacyCompat.EntityPlayer) entity).field_71071_by.func_174925_a((new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b(), 15, 1, null);
                        }
                    }

                    world.func_175688_a(LegacyCompat.EnumParticleTypes.VILLAGER_HAPPY, x, y, z, 1.0D, 1.0D, 1.0D);
                } else if ((new Object() {
                    public boolean blockEquals(LegacyCompat.IBlockState b1, LegacyCompat.IBlockState b2) {
                        try {
                            return b1.func_177230_c() != b2.func_177230_c() ? false : b1.func_177230_c().func_176201_c(b1) == b2.func_177230_c().func_176201_c(b2);
                        } catch (Exception e) {
                            return b1.func_177230_c() == b2.func_177230_c();
                        }
                    }
                }).blockEquals(world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage3").func_176223_P())) {
                    // Holding the item on a ripe bush harvests it rather than growing it, and the
                    // bush returns to stage 1, not stage 0.
                    world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("futureminecraf:berrybushstage1").func_176223_P(), 3);
                    int i0;

                    // Two berries are always dropped, each as a separate entity given
                    // func_174867_a(10), and only while world.field_72995_K is false.
                    for (i0 = 0; i0 < 2; ++i0) {
                        if (!world.field_72995_K) {
                            LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1));
                            entityToSpawn.func_174867_a(10);
                            world.func_72838_d(entityToSpawn);
                        }
                    }

                    // A third berry is added when LegacyCompat.random() is below 0.5, so one
                    // harvest yields 2 or 3 berries.
                    if (LegacyCompat.random() < 0.5D && !world.field_72995_K) {
                        LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1));
                        entityToSpawn.func_174867_a(10);
                        world.func_72838_d(entityToSpawn);
                    }
                }
            } else if ((new Object() {
                public boolean blockEquals(LegacyCompat.IBlockState b1, LegacyCompat.IBlockState b2) {
                    try {
                        return b1.func_177230_c() != b2.func_177230_c() ? false : b1.func_177230_c().func_176201_c(b1) == b2.func_177230_c().func_176201_c(b2);
                    } catch (Exception e) {
                        return b1.func_177230_c() == b2.func_177230_c();
                    }
                }
            }).blockEquals(world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage3").func_176223_P())) {
                // The harvest is the same as the held-item case above: the bush resets to stage 1
                // and drops 2 or 3 berries.
                world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("futureminecraf:berrybushstage1").func_176223_P(), 3);
                int i0;

                for (i0 = 0; i0 < 2; ++i0) {
                    if (!world.field_72995_K) {
                        LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1));
                        entityToSpawn.func_174867_a(10);
                        world.func_72838_d(entityToSpawn);
                    }
                }

                if (LegacyCompat.random() < 0.5D && !world.field_72995_K) {
                    LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1));
                    entityToSpawn.func_174867_a(10);
                    world.func_72838_d(entityToSpawn);
                }
            } else if ((new Object() {
                public boolean blockEquals(LegacyCompat.IBlockState b1, LegacyCompat.IBlockState b2) {
                    try {
                        return b1.func_177230_c() != b2.func_177230_c() ? false : b1.func_177230_c().func_176201_c(b1) == b2.func_177230_c().func_176201_c(b2);
                    } catch (Exception e) {
                        return b1.func_177230_c() == b2.func_177230_c();
                    }
                }
            }).blockEquals(world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)), LegacyCompat.block("futureminecraf:berrybushstage2").func_176223_P()) && (entity instanceof LegacyCompat.EntityLivingBase entityLivingBase1 ? entityLivingBase1.func_184614_ca() : LegacyCompat.ItemStack.field_190927_a).func_77973_b() != (new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15)).func_77973_b()) {
                // A stage 2 harvest also resets the bush to stage 1.
                world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), LegacyCompat.block("futureminecraf:berrybushstage1").func_176223_P(), 3);

                // One berry is guaranteed, and the chance drop below can add a second, so this
                // harvest yields 1 or 2 berries.
                if (!world.field_72995_K) {
                    LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1));
                    entityToSpawn.func_174867_a(10);
                    world.func_72838_d(entityToSpawn);
                }

                if (LegacyCompat.random() < 0.5D && !world.field_72995_K) {
                    LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(world, (double) x, (double) y, (double) z, new LegacyCompat.ItemStack(LegacyCompat.item("futureminecraf:sweetberry"), 1));
                    entityToSpawn.func_174867_a(10);
                    world.func_72838_d(entityToSpawn);
                }
            }

        }
    }
}
