/*
 * Derives a chunk's selection roll and four candidate veins from a generator seeded only by world
 * seed and chunk position, so the same world always proposes the same veins.
 */
package hu.belnevik.aoa.runium;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/** Seed-specific Runium candidates for one Overworld chunk; independent of loaded blocks. */
final class RuniumPlan {
    static final int MIN_Y = 5;
    static final int MAX_Y = 35;
    static final int DEFAULT_CHANCE_PERCENT = 25;
    private static final long SALT = 0xb8fb3d99802f17a7L;

    record Cell(int x, int y, int z) {
    }

    static boolean selected(long seed, int chunkX, int chunkZ, int chancePercent) {
        // Uses the generator's first roll: with chancePercent 25, rolls 0 to 24 select the chunk.
        return random(seed, chunkX, chunkZ).nextInt(100) < chancePercent;
    }

    static List<List<Cell>> candidates(long seed, int chunkX, int chunkZ) {
        SplittableRandom random = random(seed, chunkX, chunkZ);
        random.nextInt(100); // Skip the roll used by selected().
        // One size from 2 to 4 applies to all four candidates.
        int size = 2 + random.nextInt(3);
        ArrayList<List<Cell>> veins = new ArrayList<>(4);
        for (int index = 0; index < 4; index++) {
            // Offsets 1 to 13, plus at most one more block, keep cells in local columns 1 to 14,
            // so the shell one block wider still stays within the chunk's 16 columns.
            int x = chunkX * 16 + 1 + random.nextInt(13);
            int z = chunkZ * 16 + 1 + random.nextInt(13);
            int y = MIN_Y + random.nextInt(MAX_Y - MIN_Y + 1);
            boolean horizontal = random.nextBoolean();
            ArrayList<Cell> cells = new ArrayList<>(size);
            cells.add(new Cell(x, y, z));
            // Size 2 adds a neighbor along x or z, size 3 adds the diagonal to form an L, and size
            // 4 completes a 2 by 2 square.
            cells.add(new Cell(x + (horizontal ? 1 : 0), y, z + (horizontal ? 0 : 1)));
            if (size >= 3) cells.add(new Cell(x + 1, y, z + 1));
            if (size == 4) cells.add(new Cell(x + (horizontal ? 0 : 1), y, z + (horizontal ? 1 : 0)));
            veins.add(List.copyOf(cells));
        }
        return List.copyOf(veins);
    }

    private static SplittableRandom random(long seed, int chunkX, int chunkZ) {
        long state = seed ^ SALT
                ^ ((long) chunkX * 0xd6e8feb86659fd93L)
                ^ ((long) chunkZ * 0xa0761d6478bd642fL);
        return new SplittableRandom(state);
    }

    private RuniumPlan() {
    }
}
