/*
 * Decorates one chunk of the Deeplands from the world seed and chunk coordinates, through a
 * Placement callback that reads and writes the world, in the same way as the Crystevia decoration.
 * A chunk seed is derived once; the random is seeded with it for the rare structure roll, then
 * reseeded with the same value before the Runium veins, so the ore layout does not depend on the
 * structure step. Cases, traps, plants and crystals continue from the ore stream. Settings carries
 * the odds and counts.
 */
package hu.belnevik.aoa.deeplands;

import java.util.Random;

import net.minecraft.core.BlockPos;

/** Original Deeplands decoration algorithm and settings. */
public final class DeeplandsDecoration {
    /** Lowest and highest Y the decoration probes; the fabric layers lie outside. */
    private static final int MIN_Y = 8;
    private static final int MAX_Y = 240;

    public record Settings(int structureChance, int runiumVeins, int runiumMinimum, int runiumMaximum,
            int caseAttempts, int trapAttempts, int plantAttempts, int crystalAttempts) {
        public Settings {
            // runiumMaximum is passed to Random.nextInt, which rejects 0.
            if (structureChance < 0 || runiumVeins < 0 || runiumMinimum < 1 || runiumMaximum < 1 || caseAttempts < 0
                    || trapAttempts < 0 || plantAttempts < 0 || crystalAttempts < 0)
                throw new IllegalArgumentException("Invalid original Deeplands settings");
        }

        /**
         * A structure is tried in 1 of 12 chunks; 6 Runium veins of 4 to 10 blocks; 2 case, 3 trap,
         * 20 plant and 6 crystal attempts per chunk.
         */
        public static Settings originalDefaults() {
            return new Settings(12, 6, 4, 10, 2, 3, 20, 6);
        }
    }

    public interface Placement {
        void requireReady();
        boolean air(BlockPos pos);
        void block(String role, BlockPos pos);
        void ore(String role, int size, BlockPos center, Random random);
        void structure(DeeplandsPlans.Selected selected, BlockPos origin);
    }

    /** Walks down from an air start to the first non-air block; returns the air cell above it, or -1. */
    private static int floor(Placement placement, int x, int y, int z) {
        if (!placement.air(new BlockPos(x, y, z))) return -1;
        while (y > MIN_Y && placement.air(new BlockPos(x, y - 1, z))) --y;
        return y > MIN_Y ? y : -1;
    }

    /** Walks up from an air start to the first non-air block; returns the air cell below it, or -1. */
    private static int ceiling(Placement placement, int x, int y, int z) {
        if (!placement.air(new BlockPos(x, y, z))) return -1;
        while (y < MAX_Y && placement.air(new BlockPos(x, y + 1, z))) ++y;
        return y < MAX_Y ? y : -1;
    }

    public static void generate(long worldSeed, int chunkX, int chunkZ, Settings settings, Placement placement) {
        placement.requireReady();
        Random factory = new Random(worldSeed);
        // Both multipliers are made odd, and the sum of the products is XORed with the world seed.
        long layoutSeed = chunkX * (factory.nextLong() / 2L * 2L + 1L)
                + chunkZ * (factory.nextLong() / 2L * 2L + 1L) ^ worldSeed;
        int xStart = chunkX * 16;
        int zStart = chunkZ * 16;
        factory.setSeed(layoutSeed);
        if (settings.structureChance() > 0 && factory.nextInt(settings.structureChance()) == 0) {
            String name = DeeplandsPlans.NAMES.get(factory.nextInt(DeeplandsPlans.NAMES.size()));
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = floor(placement, x, MIN_Y + 12 + factory.nextInt(MAX_Y - MIN_Y - 24), z);
            // A structure stands on the floor of the cave it was rolled into.
            if (y > 0) placement.structure(DeeplandsPlans.select(name, factory), new BlockPos(x, y, z));
        }
        factory.setSeed(layoutSeed);
        for (int i = 0; i < settings.runiumVeins(); i++) {
            int size = Math.max(settings.runiumMinimum(), factory.nextInt(settings.runiumMaximum()) + 1);
            placement.ore("CHARGED_RUNIUM_ORE", size, new BlockPos(xStart + factory.nextInt(16),
                    MIN_Y + factory.nextInt(112), zStart + factory.nextInt(16)), factory);
        }
        for (int i = 0; i < settings.caseAttempts(); i++) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = floor(placement, x, MIN_Y + factory.nextInt(MAX_Y - MIN_Y), z);
            if (y > 0) placement.block("DEEP_CASE", new BlockPos(x, y, z));
        }
        for (int i = 0; i < settings.trapAttempts(); i++) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = floor(placement, x, MIN_Y + factory.nextInt(MAX_Y - MIN_Y), z);
            String trap = switch (factory.nextInt(3)) {
                case 0 -> "DEEPLANDS_TRAP_EXPLOSION";
                case 1 -> "DEEPLANDS_TRAP_LAVA";
                default -> "DEEPLANDS_TRAP_NIPPER";
            };
            // A trap replaces the floor block a player would walk on.
            if (y > 0) placement.block(trap, new BlockPos(x, y - 1, z));
        }
        for (int i = 0; i < settings.plantAttempts(); i++) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            int y = floor(placement, x, MIN_Y + factory.nextInt(MAX_Y - MIN_Y), z);
            String plant = factory.nextInt(4) == 0 ? "DEEP_BLOOMS" : "DEEP_GRASS";
            if (y > 0) placement.block(plant, new BlockPos(x, y, z));
        }
        for (int i = 0; i < settings.crystalAttempts(); i++) {
            int x = xStart + factory.nextInt(16);
            int z = zStart + factory.nextInt(16);
            // Crystals hang from the cave roof.
            int y = ceiling(placement, x, MIN_Y + factory.nextInt(MAX_Y - MIN_Y), z);
            if (y > 0) placement.block("DEEP_CRYSTAL", new BlockPos(x, y, z));
        }
    }

    private DeeplandsDecoration() {}
}
