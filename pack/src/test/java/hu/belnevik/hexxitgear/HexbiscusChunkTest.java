/*
 * Checks hexbiscus generation by replaying the generator's own rules and comparing the replay with
 * the world. expected() reruns HexbiscusRules.generate with the per-chunk seed derived from the
 * level seed and chunk coordinates. It feeds a surface that reports height 64 in every column and
 * records where a flower would go. The test flattens sixteen chunks in a row along x to grass at y
 * 63 with air above, loads them and ticks. It then requires each column at y 64 to hold a flower
 * exactly where the replay put one. The chance config is forced to 1 and restored in finally. If
 * protection answers anything but ALLOW, the test only checks that no expected spot was written.
 */
package hu.belnevik.hexxitgear;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import testing.Game;

class HexbiscusChunkTest {
    /**
     * Chunk 2000 starts at block 2000 << 4 = 32000, far from the spawn area that other tests build
     * on.
     */
    private static final int CHUNK_Z = 2000;
    private static final int FIRST_CHUNK_X = 2000;
    private static final int CHUNKS = 16;

    /** Where the generator should put a flower in the chunk, if anywhere, on a flat grass floor at y 63. */
    private static BlockPos expected(ServerLevel level, int chunkX, int chunkZ, int chance) {
        // Seeding from the same HexbiscusRules.seed inputs replays the generator's exact random
        // sequence; random::nextInt is the only random source handed to generate.
        RandomSource random = RandomSource.create(HexbiscusRules.seed(level.getSeed(), chunkX, chunkZ));
        // A one-element array lets the anonymous Surface write its result; it stays null when the
        // rules place nothing in the chunk.
        BlockPos[] placed = {null};
        HexbiscusRules.generate(chunkX << 4, chunkZ << 4, chance, random::nextInt, new HexbiscusRules.Surface() {
            // Reports y 64, the first air block above the grass at 63, for every column, which
            // matches the floor built by the test.
            @Override public Integer eligibleHeight(int x, int z) { return 64; }
            // Records the position and reports success; if place were called twice, the later
            // position would win.
            @Override public boolean place(int x, int y, int z) { placed[0] = new BlockPos(x, y, z); return true; }
        });
        return placed[0];
    }

    @Test
    void freshChunksInADecoratedBiomeGetAHexbiscusOnTheirGrassAtTheSeededSpot() {
        ServerLevel level = Game.level();
        int chance = HexbiscusConfig.CHANCE.get();
        // Forces chance 1 so that, per the assertion messages below, every attempt the roll allows
        // succeeds.
        HexbiscusConfig.CHANCE.set(1);
        try {
            for (int i = 0; i < CHUNKS; i++) {
                // Shifting by 4 turns chunk coordinates into block coordinates: chunk 2001 gives
                // minX 32016.
                int minX = (FIRST_CHUNK_X + i) << 4, minZ = CHUNK_Z << 4;
                for (int dx = 0; dx < 16; dx++)
                    for (int dz = 0; dz < 16; dz++) {
                        level.setBlock(new BlockPos(minX + dx, 63, minZ + dz), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                        // Clears y 64 to 69 in every column so the world surface matches the
                        // replay's constant height of 64.
                        for (int y = 64; y < 70; y++) level.setBlock(new BlockPos(minX + dx, y, minZ + dz), Blocks.AIR.defaultBlockState(), 3);
                    }
                // The chunk is loaded only after it has been shaped, so generation sees the grass
                // floor.
                level.getChunk(FIRST_CHUNK_X + i, CHUNK_Z);
            }
            // Four ticks give the decoration a chance to run before anything is inspected.
            Game.tick(4);

            // With StructureAuthority in the pack every write waits for its published, complete scope;
            // without it the loaded-structure fallback allows chunks that hold no structures.
            HexbiscusProtection.Decision decision = HexbiscusProtection.availability(level, HexbiscusProtection.present());
            // When writes are withheld, expected spots must still be air; the test ends there and
            // never requires a flower.
            if (decision != HexbiscusProtection.Decision.ALLOW) {
                for (int i = 0; i < CHUNKS; i++) {
                    BlockPos spot = expected(level, FIRST_CHUNK_X + i, CHUNK_Z, 1);
                    if (spot != null) assertTrue(level.getBlockState(spot).isAir(), "no write while the authority answers " + decision + " (" + HexbiscusProtection.mode() + ")");
                }
                return;
            }

            List<BlockPos> flowers = new ArrayList<>();
            for (int i = 0; i < CHUNKS; i++) {
                int chunkX = FIRST_CHUNK_X + i;
                BlockPos spot = expected(level, chunkX, CHUNK_Z, 1);
                for (int dx = 0; dx < 16; dx++)
                    for (int dz = 0; dz < 16; dz++) {
                        BlockPos pos = new BlockPos((chunkX << 4) + dx, 64, (CHUNK_Z << 4) + dz);
                        boolean flower = level.getBlockState(pos).is(HexxitGear.HEXBISCUS.get());
                        // Each column must hold a flower exactly when it is the replayed spot;
                        // when spot is null, no column in that chunk may hold one.
                        assertEquals(pos.equals(spot), flower, "hexbiscus at " + pos + ", expected only at " + spot);
                        if (flower) flowers.add(pos);
                    }
            }
            // Together with the next check, this bounds the flower count to 1 to 15 of the 16
            // chunks.
            assertFalse(flowers.isEmpty(), "with chance 1 about half the chunks attempt and every attempt passes");
            assertTrue(flowers.size() < CHUNKS, "the attempt roll still skips some chunks");
            for (BlockPos flower : flowers) {
                assertTrue(level.getBlockState(flower.below()).is(Blocks.GRASS_BLOCK));
                int lx = flower.getX() & 15, lz = flower.getZ() & 15;
                // Local offsets are taken with & 15; both must lie in 3..13, which keeps placement
                // away from the chunk edges.
                assertTrue(lx >= 3 && lx <= 13 && lz >= 3 && lz <= 13, "offsets stay inside the chunk: " + flower);
            }

            // A chunk is decided once: taking the flowers away and ticking again does not bring them back.
            for (BlockPos flower : flowers) level.setBlock(flower, Blocks.AIR.defaultBlockState(), 3);
            // Ticking again after removal must not regrow anything, since each chunk is decided
            // only once.
            Game.tick(4);
            for (BlockPos flower : flowers) assertTrue(level.getBlockState(flower).isAir());
        } finally {
            // Restores the saved chance even when an assertion fails, so the config does not leak
            // into other tests.
            HexbiscusConfig.CHANCE.set(chance);
        }
    }
}
