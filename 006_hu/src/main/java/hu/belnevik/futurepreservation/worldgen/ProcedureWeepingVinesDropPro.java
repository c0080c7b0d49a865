/*
 * Spawns one weepingvines item at x, y, z when LegacyCompat.random() is below 0.3333333333,
 * reading its inputs from a name-keyed dependency map. Nothing drops when the entity is an
 * EntityPlayer whose field_71075_bZ.field_75098_d is true, or when the world's field_72995_K is
 * true.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWeepingVinesDropPro {
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		// Each dependency is checked in turn; the first missing one is reported on stderr and the
		// procedure returns without touching the world.
		if (dependencies.get("entity") == null) {
			System.err.println("Failed to load dependency entity for procedure WeepingVinesDropPro!");
			return;
		}
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WeepingVinesDropPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WeepingVinesDropPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WeepingVinesDropPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WeepingVinesDropPro!");
			return;
		}
		LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
		// (int) on an Object casts to Integer and then unboxes, so a coordinate stored as any
		// other numeric type throws ClassCastException.
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		if ((LegacyCompat.random() < 0.3333333333) && (!((entity instanceof LegacyCompat.EntityPlayer)
				&& ((LegacyCompat.EntityPlayer) entity).field_71075_bZ.field_75098_d == true) && !(world.field_72995_K
				== true))) {
			LegacyCompat.EntityItem item = new LegacyCompat.EntityItem(world, x, y, z,
					new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:weepingvines"), 1));
			item.func_174867_a(10);
			world.func_72838_d(item);
		}
	}
}
