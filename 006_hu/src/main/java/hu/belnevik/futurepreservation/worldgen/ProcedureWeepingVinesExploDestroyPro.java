/*
 * Does the same drop as the entity-driven variant but needs no entity: when LegacyCompat.random()
 * falls below 0.3333333333 and field_72995_K is false, one weepingvines item with
 * func_174867_a(10) applied is spawned at x, y, z.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWeepingVinesExploDestroyPro {
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WeepingVinesExploDestroyPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WeepingVinesExploDestroyPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WeepingVinesExploDestroyPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WeepingVinesExploDestroyPro!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// The random draw comes first and is taken on every call, even when the field_72995_K test
		// then blocks the drop.
		if ((LegacyCompat.random() < 0.3333333333) && !(world.field_72995_K)) {
			LegacyCompat.EntityItem item = new LegacyCompat.EntityItem(world, x, y, z,
					new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:weepingvines"), 1));
			item.func_174867_a(10);
			world.func_72838_d(item);
		}
	}
}
