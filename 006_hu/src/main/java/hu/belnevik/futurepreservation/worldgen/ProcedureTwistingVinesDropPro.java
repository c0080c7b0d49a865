/*
 * Drops one twistingvines item at (x,y,z) on a one-in-three chance for the given entity, with no
 * drop for some players. It needs entity, x, y, z and world, and reports only the first one that
 * is missing.
 */
package hu.belnevik.futurepreservation.worldgen;

public final class ProcedureTwistingVinesDropPro {
    public static void executeProcedure(java.util.HashMap<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("Failed to load dependency entity for procedure TwistingVinesDropPro!");
        } else if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure TwistingVinesDropPro!");
        } else if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure TwistingVinesDropPro!");
        } else if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure TwistingVinesDropPro!");
        } else if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure TwistingVinesDropPro!");
        } else {
            LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
            int x = (Integer) dependencies.get("x");
            int y = (Integer) dependencies.get("y");
            int z = (Integer) dependencies.get("z");
            LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

            // All three conditions must hold. First, a draw below 0.3333333333. Second, the entity
            // is not a player, or is a player whose field_71075_bZ.field_75098_d is false. Third,
            // world.field_72995_K is false. The draw comes first, so it is taken even when a later
            // test fails.
            if (LegacyCompat.random() < 0.3333333333 && (!(entity instanceof LegacyCompat.EntityPlayer)
                    || !((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d) && !world.field_72995_K) {
                // A stack of one, placed at the integer coordinates given in the dependencies.
                LegacyCompat.EntityItem entityItem = new LegacyCompat.EntityItem(world, x, y, z,
                        new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:twistingvines"), 1));
                // Set before func_72838_d adds the item, so the value 10 is in place when it
                // enters the world.
                entityItem.func_174867_a(10);
                world.func_72838_d(entityItem);
            }
        }
    }
}
