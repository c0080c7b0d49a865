/*
 * Removes the block at x, y, z when the block above it passes func_175623_d. If a draw then falls
 * below 0.333333333 and the removal reported success, it spawns one weepingvines item there.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWeepingVinesSupportPro {
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WeepingVinesSupportPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WeepingVinesSupportPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WeepingVinesSupportPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WeepingVinesSupportPro!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		if (world.func_175623_d(new LegacyCompat.BlockPos(x, y - -1, z))) {
			// && short-circuits, so func_175655_b is never called while field_72995_K is true;
			// broken then stays false, which also stops the drop.
			boolean broken = !world.field_72995_K
					&& world.func_175655_b(new LegacyCompat.BlockPos(x, y, z), false);
			// The random draw is made after the removal attempt and happens even when broken is
			// false.
			if ((LegacyCompat.random() < 0.333333333) && (broken == true)) {
				LegacyCompat.EntityItem item = new LegacyCompat.EntityItem(world, x, y, z,
						new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:weepingvines"), 1));
				item.func_174867_a(10);
				world.func_72838_d(item);
			}
		}
	}
}
