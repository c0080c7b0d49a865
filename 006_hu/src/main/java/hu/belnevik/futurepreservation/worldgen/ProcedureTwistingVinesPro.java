/*
 * Grows a twisting vine upward and breaks it when the check below fails, using x, y, z and world
 * from the dependency map. Growth and breaking are separate steps, so one call can do both.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureTwistingVinesPro {

	public static void executeProcedure(HashMap<String, Object> dependencies) {
		// A missing key ends here just as a null value does, because HashMap.get returns null for
		// both, and the world is left unchanged.
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure TwistingVinesPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure TwistingVinesPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure TwistingVinesPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure TwistingVinesPro!");
			return;
		}
		// A value of another type throws ClassCastException at these casts.
		int pX = (Integer) dependencies.get("x");
		int pY = (Integer) dependencies.get("y");
		int pZ = (Integer) dependencies.get("z");
		LegacyCompat.World pWorld = (LegacyCompat.World) dependencies.get("world");
		// Only the single block exactly 25 below is compared, so at y = 100 the vine grows only if
		// y = 75 is not a twisting vine. The upward placement also needs the block-above check to
		// pass and random() to fall below 0.1.
		if (pWorld.func_175623_d(new LegacyCompat.BlockPos(pX, pY + 1, pZ)) && pWorld
				.func_180495_p(new LegacyCompat.BlockPos(pX, pY - 25, pZ)).func_177230_c() != LegacyCompat.block("futureminecraf:twistingvines").func_176223_P()
						.func_177230_c()) {
			if (LegacyCompat.random() < 0.1) {
				pWorld.func_180501_a(new LegacyCompat.BlockPos(pX, pY + 1, pZ), LegacyCompat.block("futureminecraf:twistingvines").func_176223_P(), 3);
			}
		}
		// Nothing below to hold on to: break the vine and sometimes drop it
		if (pWorld.func_175623_d(new LegacyCompat.BlockPos(pX, pY - 1, pZ))) {
			{
				// Because && short-circuits, the break call runs only when field_72995_K is false,
				// and its boolean result decides whether a drop is possible.
				boolean _condition = !pWorld.field_72995_K && pWorld.func_175655_b(new LegacyCompat.BlockPos(pX, pY, pZ), false);
				if (LegacyCompat.random() < 0.333333333 && _condition) {
					LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(pWorld, pX, pY, pZ, new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:twistingvines"), 1));
					// The item entity gets one twisting-vines block and the value 10 before it is
					// added to the world.
					entityToSpawn.func_174867_a(10);
					pWorld.func_72838_d(entityToSpawn);
				}
			}
		}
	}
}
