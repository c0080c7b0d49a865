/*
 * Breaks a twisting vine at x, y, z when the check on the block below passes, and sometimes spawns
 * it as a one-block item. This is the same break step the growth procedure runs, without the
 * growth.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureTwistingVinesSupportPro {

	public static void executeProcedure(HashMap<String, Object> dependencies) {
		// A missing key and a null value both log here and return without touching the world.
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure TwistingVinesSupportPro!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure TwistingVinesSupportPro!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure TwistingVinesSupportPro!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure TwistingVinesSupportPro!");
			return;
		}
		int pX = (Integer) dependencies.get("x");
		int pY = (Integer) dependencies.get("y");
		int pZ = (Integer) dependencies.get("z");
		LegacyCompat.World pWorld = (LegacyCompat.World) dependencies.get("world");
		// Nothing below to hold on to: break the vine and sometimes drop it
		if (pWorld.func_175623_d(new LegacyCompat.BlockPos(pX, pY - 1, pZ))) {
			{
				// The break is attempted only when field_72995_K is false. If it fails, _condition
				// is false and nothing drops.
				boolean _condition = !pWorld.field_72995_K && pWorld.func_175655_b(new LegacyCompat.BlockPos(pX, pY, pZ), false);
				// random() is drawn before _condition is tested, so a value is consumed on every
				// call that reaches this line.
				if (LegacyCompat.random() < 0.333333333 && _condition) {
					LegacyCompat.EntityItem entityToSpawn = new LegacyCompat.EntityItem(pWorld, pX, pY, pZ, new LegacyCompat.ItemStack(LegacyCompat.block("futureminecraf:twistingvines"), 1));
					entityToSpawn.func_174867_a(10);
					pWorld.func_72838_d(entityToSpawn);
				}
			}
		}
	}
}
