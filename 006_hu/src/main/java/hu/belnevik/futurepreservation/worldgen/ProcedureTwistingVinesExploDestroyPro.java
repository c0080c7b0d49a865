/*
 * Drops one twistingvines item at (x,y,z) on a one-in-three chance, with no entity involved. It
 * needs x, y, z and world, and reports only the first key that is missing.
 */
package hu.belnevik.futurepreservation.worldgen;

public final class ProcedureTwistingVinesExploDestroyPro {
    public static void executeProcedure(java.util.HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure TwistingVinesExploDestroyPro!");
        } else if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure TwistingVinesExploDestroyPro!");
        } else if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure TwistingVinesExploDestroyPro!");
        } else if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure TwistingVinesExploDestroyPro!");
        } else {
            int x = (Integer) dependencies.get("x");
            int y = (Integer) dependencies.get("y");
            int z = (Integer) dependencies.get("z");
            LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

            // Same drop as the entity-triggered version, but with no player test. The draw happens
            // before the world.field_72995_K check, so it is used up either way.
            if (LegacyCompat.random() < 0.3333333333 && !world.field_72995_K) {
                // A stack of one, given 10 through func_174867_a before func_72838_d adds it.
                LegacyCompat.EntityItem entityItem = new LegacyCompat.EntityItem(world, x, y, z,
                        new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:twistingvines"), 1));
                entityItem.func_174867_a(10);
                world.func_72838_d(entityItem);
            }
        }
    }
}
