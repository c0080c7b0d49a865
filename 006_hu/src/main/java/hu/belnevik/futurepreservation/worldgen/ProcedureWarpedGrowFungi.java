/*
 * Lets a living entity holding bone meal turn a spot on warped nylium into a fungus spawn block.
 * The checks are nested: first the nylium at y-1, then the held item's type, then its metadata.
 * Particles appear next, on a WorldServer only, and are shown even if growth later fails. Growth
 * also requires a clear column above and clear sides, and a random() draw below 0.25.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureWarpedGrowFungi {

	public static void executeProcedure(HashMap<String, Object> dependencies) {
		// All five keys must be present and non-null, and each missing one logs a message and
		// returns.
		if (dependencies.get("entity") == null) {
			System.err.println("Failed to load dependency entity for procedure WarpedGrowFungi!");
			return;
		}
		if (dependencies.get("x") == null) {
			System.err.println("Failed to load dependency x for procedure WarpedGrowFungi!");
			return;
		}
		if (dependencies.get("y") == null) {
			System.err.println("Failed to load dependency y for procedure WarpedGrowFungi!");
			return;
		}
		if (dependencies.get("z") == null) {
			System.err.println("Failed to load dependency z for procedure WarpedGrowFungi!");
			return;
		}
		if (dependencies.get("world") == null) {
			System.err.println("Failed to load dependency world for procedure WarpedGrowFungi!");
			return;
		}
		LegacyCompat.Entity entity = (LegacyCompat.Entity) dependencies.get("entity");
		int x = (Integer) dependencies.get("x");
		int y = (Integer) dependencies.get("y");
		int z = (Integer) dependencies.get("z");
		LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
		if (world.func_180495_p(new LegacyCompat.BlockPos(x, y - 1, z)).func_177230_c() == LegacyCompat.block("futureminecraf:warpednylium").func_176223_P()
				.func_177230_c()) {
			// Held item must be bone meal (dye with metadata 15)
			if ((entity instanceof LegacyCompat.EntityLivingBase ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a).func_77973_b() == new LegacyCompat.ItemStack(
					LegacyCompat.item("minecraft:dye"), 1, 15).func_77973_b()) {
				// The item must match first, and then the metadata must also match the value 15
				// read from a fresh dye stack.
				if ((entity instanceof LegacyCompat.EntityLivingBase ? ((LegacyCompat.EntityLivingBase) entity).func_184614_ca() : LegacyCompat.ItemStack.field_190927_a).func_77960_j() == new LegacyCompat.ItemStack(
						LegacyCompat.item("minecraft:dye"), 1, 15).func_77960_j()) {
					if (world instanceof LegacyCompat.WorldServer) {
						((LegacyCompat.WorldServer) world).func_175739_a(LegacyCompat.EnumParticleTypes.VILLAGER_HAPPY, x + 0.5, y + 0.5, z + 0.5, 30, 0.25, 0.25, 0.25, 1);
					}
					// The block at y+1, y+2 and y+3 must each be the air block, compared by block
					// and not by state.
					if (world.func_180495_p(new LegacyCompat.BlockPos(x, y + 1, z)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
							.func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x, y + 2, z)).func_177230_c() == LegacyCompat.block("minecraft:air")
									.func_176223_P().func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x, y + 3, z)).func_177230_c() == LegacyCompat
											.block("minecraft:air").func_176223_P().func_177230_c()) {
						// The block at y+4 must also be air, along with the neighbours at x+1, z+1
						// and x-1 on this level. The z-1 neighbour is not checked.
						if (world.func_180495_p(new LegacyCompat.BlockPos(x, y + 4, z)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P()
								.func_177230_c() && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 0, z)).func_177230_c() == LegacyCompat.block("minecraft:air")
										.func_176223_P().func_177230_c()
								&& world.func_180495_p(new LegacyCompat.BlockPos(x, y + 0, z + 1)).func_177230_c() == LegacyCompat.block("minecraft:air")
										.func_176223_P().func_177230_c()
								&& world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 0, z)).func_177230_c() == LegacyCompat.block("minecraft:air")
										.func_176223_P().func_177230_c()) {
							if (LegacyCompat.random() < 0.25) {
								// The spawn block replaces whatever is at x, y, z itself, which is
								// the spot resting on the nylium.
								world.func_180501_a(new LegacyCompat.BlockPos(x, y + 0, z), LegacyCompat.block("futureminecraf:warpedfungispawn").func_176223_P(),
										3);
							}
						}
					}
				}
			}
		}
	}
}
