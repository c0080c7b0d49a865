/*
 * Decides, from the world seed and chunk coordinates alone, what Abyss features a chunk gets and
 * where, leaving every world read and block write to a Placement. generate() derives a per-chunk
 * seed, tries at most one main structure and a rare grotto, then reseeds and places ore veins,
 * tubeicles, small plants and trees. Because only the seed drives the choices, the same chunk
 * always produces the same sequence of Placement calls when Placement answers the same way.
 */
package hu.belnevik.aoa.lane2.abyss;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;

/** Deterministic Abyss population policy. */
public final class AbyssPopulation {
	/**
	 * chance is a 1-in-N roll; xRange and zRange bound the origin offset within the chunk; dx and
	 * dz shift the column whose surface decides acceptance.
	 */
	private record Structure(String name, int chance, int xRange, int zRange, int dx, int dz) {
	}

	/**
	 * delegatedTree picks Placement.tree, given the grass below the soil, over
	 * Placement.structure, given the base position.
	 */
	private record Tree(String name, int dx, int dz, boolean delegatedTree) {
	}

	public interface Placement {
		/**
		 * Returns the y of the first position above the ground; callers check the block at y - 1
		 * for grass.
		 */
		int surfaceY(int x, int z);

		boolean abyssGrass(BlockPos grassPos);

		boolean air(BlockPos pos);

		boolean replaceable(BlockPos pos);

		void structure(String name, BlockPos pos, Random random);

		void tree(String name, BlockPos soilPos, Random random);

		void bloodstoneVein(BlockPos minimumPos, int size, Random random);

		void tubeicles(BlockPos soilPos);
	}

	/**
	 * Order matters: mainStructure rolls these in sequence and stops at the first hit.
	 */
	private static final List<Structure> MAIN = List.of(
		new Structure("IllusionTree", 600, 11, 10, 9, 9),
		new Structure("JaweHut", 520, 16, 16, 5, 5),
		new Structure("FleshTemple", 520, 16, 16, 0, 6),
		new Structure("AbyssalLottoHut", 440, 16, 16, 2, 2),
		new Structure("ShadowlordPlatform", 420, 16, 16, 2, 2));

	private static final List<Tree> TREES = List.of(
		new Tree("TentacleTree1", 0, 0, false),
		new Tree("TentacleTree2", 1, 1, false),
		new Tree("TentacleTree3", 0, 0, false),
		new Tree("TentacleTree4", 2, 1, false),
		new Tree("TentacleTree5", 0, 1, false),
		new Tree("TentacleTree6", 0, 1, false),
		new Tree("TentacleTree7", 0, 0, false),
		new Tree("WorldGenBloodtwisterTree", 3, 3, true),
		new Tree("WorldGenShadowTree", 5, 5, true),
		new Tree("WorldGenEyebushTree", 3, 3, true),
		new Tree("WorldGenEyeHangerTree", 3, 3, true));

	private AbyssPopulation() {
	}

	public static void generate(long worldSeed, int chunkX, int chunkZ, Placement placement) {
		Random random = new Random(worldSeed);
		// Each multiplier is forced odd, since dividing by two and doubling clears the low bit and
		// then 1 is added. Because + binds tighter than ^, the sum of the two products is XORed
		// with the world seed.
		long layoutSeed = chunkX * (random.nextLong() / 2L * 2L + 1L)
			+ chunkZ * (random.nextLong() / 2L * 2L + 1L) ^ worldSeed;
		random.setSeed(layoutSeed);
		// The +1 shifts every placement one block into the chunk from its minimum corner.
		int baseX = chunkX * 16 + 1;
		int baseZ = chunkZ * 16 + 1;

		mainStructure(baseX, baseZ, placement, random);
		// A 1 in 140 grotto. Grass is probed one block east and south of the rolled point, and all
		// four horizontal neighbours must be solid; the structure is then placed back at the
		// rolled x and z.
		if (random.nextInt(140) == 0) {
			int gridX = baseX + random.nextInt(16);
			int gridZ = baseZ + random.nextInt(16);
			BlockPos grassPos = new BlockPos(gridX + 1, placement.surfaceY(gridX + 1, gridZ + 1) - 1, gridZ + 1);
			if (placement.abyssGrass(grassPos) && !placement.air(grassPos.north()) &&
				!placement.air(grassPos.south()) && !placement.air(grassPos.east()) &&
				!placement.air(grassPos.west())) {
				placement.structure("EyeBulbGrotto", grassPos.offset(-1, 0, -1), random);
			}
		}

		// Reseeding makes ores and decorations independent of how many values the structure and
		// grotto rolls used.
		random.setSeed(layoutSeed);
		for (int i = 0; i < 4; i++) {
			// nextInt(12) + 1 gives 1..12, and the floor raises it, so vein sizes are 6..12 and 6
			// is the most likely.
			int size = Math.max(6, random.nextInt(12) + 1);
			int x = baseX + random.nextInt(16);
			// Veins start between y 45 and 49, whatever the surface height.
			int y = 45 + random.nextInt(5);
			int z = baseZ + random.nextInt(16);
			placement.bloodstoneVein(new BlockPos(x, y, z), size, random);
		}
		for (int i = 0; i < 20; i++) {
			BlockPos pos = surface(baseX, baseZ, placement, random);
			if (placement.abyssGrass(pos.below())) {
				placement.tubeicles(pos);
			}
		}
		for (int i = 0; i < 4; i++) {
			BlockPos pos = surface(baseX, baseZ, placement, random);
			if (!placement.abyssGrass(pos.below())) {
				continue;
			}
			// Rolls 0-1 give BloodPine, 2-3 EyeShrub and 4 BloodSpikes, i.e. 2/5, 2/5 and 1/5.
			String structure = switch (random.nextInt(5)) {
				case 0, 1 -> "BloodPine";
				case 2, 3 -> "EyeShrub";
				default -> "BloodSpikes";
			};
			placement.structure(structure, pos, random);
		}
		for (int i = 0; i < 2; i++) {
			Tree tree = TREES.get(random.nextInt(TREES.size()));
			int x = baseX + random.nextInt(16);
			int z = baseZ + random.nextInt(16);
			// The surface is sampled at the soil column (x + dx, z + dz), but y is paired with the
			// unshifted x and z to form the structure origin.
			BlockPos base = new BlockPos(x, placement.surfaceY(x + tree.dx, z + tree.dz), z);
			BlockPos soil = base.offset(tree.dx, 0, tree.dz);
			if (placement.abyssGrass(soil.below())) {
				if (tree.delegatedTree) {
					placement.tree(tree.name, soil.below(), random);
				} else {
					placement.structure(tree.name, base, random);
				}
			}
		}
	}

	/**
	 * Places at most one main structure per chunk. Once any entry wins its roll, the method
	 * returns whether or not the site is accepted, so later entries are not tried. IllusionTree is
	 * tried first at 1 in 600; JaweHut is only reached if that roll fails.
	 */
	private static void mainStructure(int baseX, int baseZ, Placement placement, Random random) {
		for (Structure entry : MAIN) {
			if (random.nextInt(entry.chance) != 0) {
				continue;
			}
			int x = baseX + random.nextInt(entry.xRange);
			int z = baseZ + random.nextInt(entry.zRange);
			int probeX = x + entry.dx;
			int probeZ = z + entry.dz;
			int y = placement.surfaceY(probeX, probeZ);
			boolean accepted = switch (entry.name) {
				case "AbyssalLottoHut" -> {
					// The lotto hut floats 20 above the surface and needs air 3 blocks above that
					// height.
					y += 20;
					yield placement.air(new BlockPos(probeX, y + 3, probeZ));
				}
				case "ShadowlordPlatform" -> {
					// The platform sits 5 to 9 blocks above the surface, and its probe block must
					// be replaceable.
					y += 5 + random.nextInt(5);
					yield placement.replaceable(new BlockPos(probeX, y, probeZ));
				}
				default -> {
					BlockPos grass = new BlockPos(probeX, y - 1, probeZ);
					yield placement.abyssGrass(grass);
				}
			};
			if (accepted) {
				placement.structure(entry.name, new BlockPos(x, y, z), random);
			}
			return;
		}
	}

	/**
	 * Picks a random column within the chunk and returns the position just above its surface.
	 */
	private static BlockPos surface(int baseX, int baseZ, Placement placement, Random random) {
		int x = baseX + random.nextInt(16);
		int z = baseZ + random.nextInt(16);
		return new BlockPos(x, placement.surfaceY(x, z), z);
	}
}
