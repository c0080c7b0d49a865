/*
 * Applies 1.0 damage from LegacyCompat.DamageSource.field_76377_j, after calling func_70110_aj, to
 * any entity except an item entity; a missing entity key only prints an error.
 */
package hu.belnevik.futurepreservation.worldgen;

public final class ProcedureStuckInBerryPro {
    public static void executeProcedure(java.util.HashMap<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("Failed to load dependency entity for procedure StuckInBerryPro!");
        } else {
            LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");

            if (!(entity instanceof LegacyCompat.EntityItem)) {
                entity.func_70110_aj();
                entity.func_70097_a(LegacyCompat.DamageSource.field_76377_j, 1.0F);
            }
        }
    }
}
