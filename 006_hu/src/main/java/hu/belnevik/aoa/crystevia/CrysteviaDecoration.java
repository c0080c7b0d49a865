/*
 * Decorates one chunk of Crystevia from the world seed and chunk coordinates, through a Placement
 * callback that reads and writes the world. A chunk seed is derived once. The random is seeded
 * with it for the rare building and transfer-hut rolls, then reseeded with the same value before
 * the ore veins, so the ore layout does not depend on how many values the structure steps drew.
 * Plants, crystal chunks and an occasional waterfall continue from the ore stream, so any change
 * in draw order moves everything after it. Settings carries the odds and the per-colour vein
 * sizes.
 */
package hu.belnevik.aoa.crystevia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;

/** Original Crystevia decoration algorithm and settings. */
public final class CrysteviaDecoration {
    public record Ore(int veins, int minimum, int maximum) {
        public Ore {
            // Minimum and maximum must be at least 1 because maximum is passed to Random.nextInt,
            // which rejects 0.
            if (veins < 0 || minimum < 1 || maximum < 1)
                throw new IllegalArgumentException("Invalid original ore settings");
        }
    }

    public record Settings(int buildingChance, int hutChance, Map<String, Ore> ores) {
        public Settings {
            // Copied into an immutable map first, so the colour check and all later reads see a
            // fixed map.
            ores = Map.copyOf(ores);
            if (buildingChance < 0 || hutChance < 0 || !ores.keySet()
                    .containsAll(CrysteviaPlans.COLORS))
                throw new IllegalArgumentException("Incomplete original Crystevia settings");
        }

        /**
         * Each colour gets 4 veins of 9 to 15 blocks; a building is tried in 1 of 400 chunks and a
         * transfer hut in 1 of 45.
         */
        public static Settings originalDefaults() {
            Map<String, Ore> ores = new LinkedHashMap<>();
            for (String color : CrysteviaPlans.COLORS) {
                ores.put(color, new Ore(4, 9, 15));
            }
            return new Settings(400, 45, ores);
        }
    }

    public interface Placement {
        void requireReady();
        int minimumWorldY();
        boolean air(BlockPos pos);
        boolean originalTerrainStone(BlockPos pos);
        void structure(CrysteviaPlans.Selected selected, BlockPos corner);
        void ore(String oreColor, int amount, BlockPos seed, Random random);
        void plant(String plantColor, BlockPos base);
        void waterfall(BlockPos source, List<BlockPos> cutter);
    }

    private static void structure(Placement placement, String id,
                                  BlockPos corner, Random random) {
        placement.structure(CrysteviaPlans.select(id, random, corner,
                placement.minimumWorldY(), placement::air), corner);
    }

    /** Walks down from an air start to the first non-air block; returns the height above it if it is terrain stone, else 0. */
    private static int suitableY(Placement placement, int x, int initialY, int z) {
        int y = initialY;
        if (!placement.air(new BlockPos(x, y, z))) return 0;
        // If every block down to y = 0 is air, the loop stops at y = -1 and the stone test is made
        // there.
        while (y >= 0) {
            --y;
            if (!placement.air(new BlockPos(x, y, z))) break;
        }
        return placement.originalTerrainStone(new BlockPos(x, y, z)) ? y + 1 : 0;
    }

    public static void generate(long worldSeed, int chunkX, int chunkZ,
                                Settings settings, Placement placement) {
        placement.requireReady();
        Random factory = new Random(worldSeed);
        // Dividing by 2, doubling and adding 1 makes each multiplier odd; + binds tighter than ^,
        // so the sum of both products is XORed with the world seed.
        long layoutSeed = chunkX * (factory.nextLong() / 2L * 2L + 1L) +
                chunkZ * (factory.nextLong() / 2L * 2L + 1L) ^ worldSeed;
        // Adding 1 plus nextInt(16) gives offsets 1 to 16 from the chunk's first block, so a
        // position can fall one block into the next chunk.
        int xStart = chunkX * 16 + 1;
        int zStart = chunkZ * 16 + 1;
        factory.setSeed(layoutSeed);
        if (settings.buildingChance() > 0 &&
                factory.nextInt(settings.buildingChance()) == 0) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = 20 + factory.nextInt(80);
            int type = factory.nextInt(4);
            // The air probe depends on the type: type 0 checks 5 blocks out and 3 up, type 1
            // checks 4 out and 3 up, type 2 checks 3 out and 3 up, and type 3 checks 4 out and 1
            // up.
            int until = type == 0 ? 5 : type == 2 ? 3 : 4;
            int up = type == 3 ? 1 : 3;
            if (placement.air(new BlockPos(x + until, y + up, z + until))) {
                String id = switch (type) {
                    case 0 -> "CrystalExtensionStation";
                    case 1 -> "CrystalLottoOverlook";
                    case 2 -> "PowerStation";
                    default -> "CrystalTradingPost";
                };
                structure(placement, id, new BlockPos(x, y, z), factory);
            }
        }
        if (settings.hutChance() > 0 &&
                factory.nextInt(settings.hutChance()) == 0) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = 20 + factory.nextInt(80);
            // A hut needs air both at its base height and nine blocks higher, 5 blocks in on x and
            // z.
            if (placement.air(new BlockPos(x + 5, y, z + 5)) &&
                    placement.air(new BlockPos(x + 5, y + 9, z + 5))) {
                // COLORS must hold at least six entries, since index 5 can be drawn.
                String color = CrysteviaPlans.COLORS.get(factory.nextInt(6));
                structure(placement, color + "CrystalTransferHut",
                        new BlockPos(x, y, z), factory);
            }
        }
        factory.setSeed(layoutSeed);
        // Veins are drawn in this fixed colour order, not in COLORS order, and each of these
        // colours must have an entry in settings.
        for (String color : List.of("Blue", "Green", "Red", "Purple",
                "White", "Yellow")) {
            Ore ore = settings.ores().get(color);
            for (int i = 0; i < ore.veins(); ++i) {
                // With the defaults, nextInt(15) + 1 gives 1 to 15 and anything below 9 is raised
                // to 9, so sizes run 9 to 15, with 9 the most likely (9 of 15 draws).
                int size = Math.max(ore.minimum(), factory.nextInt(ore.maximum()) + 1);
                // Upper-casing with Locale.ROOT turns "Blue" into BLUE_CRYSTAL_ORE whatever the
                // default locale.
                placement.ore(color.toUpperCase(Locale.ROOT) + "_CRYSTAL_ORE",
                        size, new BlockPos(xStart + factory.nextInt(16),
                                10 + factory.nextInt(100),
                                zStart + factory.nextInt(16)), factory);
            }
        }
        for (int i = 0; i < 15; ++i) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = suitableY(placement, x, 20 + factory.nextInt(80), z);
            // suitableY returns 0 when no stone was found, which the y > 0 test rejects.
            if (placement.originalTerrainStone(new BlockPos(x, y - 1, z)) &&
                    y > 0) {
                placement.plant(CrysteviaPlans.COLORS.get(factory.nextInt(6)),
                        new BlockPos(x, y, z));
            }
        }
        // The loop bound is drawn again on every test, so both the number of crystal chunks and
        // all later random values depend on each of these draws.
        for (int i = 0; i < factory.nextInt(6); ++i) {
            String color = CrysteviaPlans.COLORS.get(factory.nextInt(6));
            int n = factory.nextInt(6);
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            // An even n shifts the ground probe one block diagonally in x and z, while the
            // structure corner keeps the unshifted x and z.
            int xOffset = n % 2 == 0 ? 1 : 0;
            int y = suitableY(placement, x + xOffset,
                    20 + factory.nextInt(80), z + xOffset);
            if (placement.originalTerrainStone(new BlockPos(x + xOffset, y - 1,
                    z + xOffset))) {
                structure(placement, color + "CrystalChunk" + (n + 1),
                        new BlockPos(x, y, z), factory);
            }
        }
        if (factory.nextInt(10) == 0) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            // In 1 of 10 chunks, a waterfall source is tried at y 110 to 119 and is only used if
            // it sits in terrain stone.
            int y = 110 + factory.nextInt(10);
            BlockPos source = new BlockPos(x, y, z);
            if (placement.originalTerrainStone(source)) {
                List<BlockPos> cutter = new ArrayList<>();
                // Collects each non-air block directly below the source until air or the world
                // minimum is reached; the source block itself is not in the list.
                while (y > placement.minimumWorldY() && !placement.air(new BlockPos(x, y - 1, z))) {
                    cutter.add(new BlockPos(x, y - 1, z));
                    --y;
                }
                placement.waterfall(source, List.copyOf(cutter));
            }
        }
    }

    private CrysteviaDecoration() {}
}
