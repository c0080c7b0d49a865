/*
 * Crimson twin of ProcedureWarpedBonemealNylium. When the entity holds bone meal (legacy dye 15),
 * every crimsonnylium cell of the 5x5 square at height y around (x, z) with an empty cell above may
 * grow a plant there: a first draw below 0.28 grows something, a second draw below 0.11 picks a
 * fungus (a third draw over 0.98 gives warpedfungi, otherwise crimsonfungi) and anything else gives
 * crimsonroots. Only the centre cell takes one bone meal from a non-creative player. A second
 * pass, gated afresh on the held bone meal and on air above the centre, rewrites the centre block
 * from its eight same-height neighbours: crimsonnylium when only crimson nylium is among them,
 * warpednylium when only warped nylium is, and a coin flip when both are.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureCrimsonBonemealNylium {
    private ProcedureCrimsonBonemealNylium() {
    }

    public static void executeProcedure(HashMap<String, Object> dependencies) {
        for (String key : new String[] {"entity", "x", "y", "z", "world"}) {
            if (dependencies.get(key) == null) {
                System.err.println("Failed to load dependency " + key + " for procedure CrimsonBonemealNylium!");
                return;
            }
        }
        LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        LegacyCompat.Block crimson = LegacyCompat.block("futureminecraf:crimsonnylium");
        LegacyCompat.Block warped = LegacyCompat.block("futureminecraf:warpednylium");
        if (holdsBoneMeal(entity)) {
            for (int index = 0; index < 25; index++) {
                // The centre comes first, then the rest of the square row by row.
                int dx = index == 0 ? 0 : (index - (index <= 12 ? 1 : 0)) % 5 - 2;
                int dz = index == 0 ? 0 : (index - (index <= 12 ? 1 : 0)) / 5 - 2;
                if (!is(world, x + dx, y, z + dz, crimson) || !world.func_175623_d(new LegacyCompat.BlockPos(x + dx, y + 1, z + dz))) {
                    continue;
                }
                if (index == 0 && entity instanceof LegacyCompat.EntityPlayer player && !player.field_71075_bZ.field_75098_d) {
                    player.field_71071_by.func_174925_a(boneMeal().func_77973_b(), 15, 1, null);
                }
                if (LegacyCompat.random() < 0.28) {
                    String plant = LegacyCompat.random() < 0.11
                            ? (LegacyCompat.random() > 0.98 ? "futureminecraf:warpedfungi" : "futureminecraf:crimsonfungi")
                            : "futureminecraf:crimsonroots";
                    world.func_180501_a(new LegacyCompat.BlockPos(x + dx, y + 1, z + dz), LegacyCompat.block(plant).func_176223_P(), 3);
                }
            }
        }
        if (!holdsBoneMeal(entity) || !is(world, x, y + 1, z, LegacyCompat.block("minecraft:air"))) {
            return;
        }
        boolean crimsonNear = false, warpedNear = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    crimsonNear |= is(world, x + dx, y, z + dz, crimson);
                    warpedNear |= is(world, x + dx, y, z + dz, warped);
                }
            }
        }
        if (crimsonNear || warpedNear) {
            boolean toCrimson = !warpedNear || crimsonNear && LegacyCompat.random() < 0.5;
            world.func_180501_a(new LegacyCompat.BlockPos(x, y, z), (toCrimson ? crimson : warped).func_176223_P(), 3);
        }
    }

    private static LegacyCompat.ItemStack boneMeal() {
        return new LegacyCompat.ItemStack(LegacyCompat.item("minecraft:dye"), 1, 15);
    }

    private static boolean holdsBoneMeal(LegacyCompat.Entity entity) {
        LegacyCompat.ItemStack held = entity instanceof LegacyCompat.EntityLivingBase living
                ? living.func_184614_ca() : LegacyCompat.ItemStack.field_190927_a;
        return held.func_77973_b() == boneMeal().func_77973_b() && held.func_77960_j() == boneMeal().func_77960_j();
    }

    private static boolean is(LegacyCompat.World world, int x, int y, int z, LegacyCompat.Block block) {
        return world.func_180495_p(new LegacyCompat.BlockPos(x, y, z)).func_177230_c() == block.func_176223_P().func_177230_c();
    }
}
