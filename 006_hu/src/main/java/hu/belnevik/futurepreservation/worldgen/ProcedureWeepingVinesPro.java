/*
 * Grows and prunes a weepingvines column at x, y, z. The first branch may place a vine one block
 * below; the second removes the block at the position itself when the block above passes
 * func_175623_d, and may then drop a vine item. Both branches run on the same call, so one call
 * can extend the column and then remove its block.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWeepingVinesPro {
	public static void executeProcedure(HashMap<String, Object> dependencies) {
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WeepingVinesPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WeepingVinesPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WeepingVinesPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WeepingVinesPro!");
			return;
		}
		int x = (int) dependencies.get("x");
		int y = (int) dependencies.get("y");
		int z = (int) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		// Example at y = 64: growth needs (x, 63, z) to pass func_175623_d, the block at (x, 89,
		// z) not to be weepingvines, and a draw below 0.1; func_180501_a is then called with flag
		// 3.
		if ((world.func_175623_d(new LegacyCompat.BlockPos(x, y - 1, z)))
				&& !(world.func_180495_p(new LegacyCompat.BlockPos(x, y + 25, z)).func_177230_c()
				== LegacyCompat.block("futureminecraf:weepingvines").func_176223_P().func_177230_c() == true)
				&& (LegacyCompat.random() < 0.1)) {
			world.func_180501_a(new LegacyCompat.BlockPos(x, y - 1, z),
					LegacyCompat.block("futureminecraf:weepingvines").func_176223_P(), 3);
		}
		// y - -1 is y + 1, the block above; because && short-circuits, func_175655_b only runs
		// when field_72995_K is false.
		if (world.func_175623_d(new LegacyCompat.BlockPos(x, y - -1, z))) {
			boolean broken = !world.field_72995_K
					&& world.func_175655_b(new LegacyCompat.BlockPos(x, y, z), false);
			if ((LegacyCompat.random() < 0.3333333) && (broken == true)) {
				LegacyCompat.EntityItem item = new LegacyCompat.EntityItem(world, x, y, z,
						new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:weepingvines"), 1));
				item.func_174867_a(10);
				world.func_72838_d(item);
			}
		}
	}
}
