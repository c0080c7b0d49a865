/*
 * Two per-axis multipliers are drawn once from the world seed in the constructor. carve then
 * visits every chunk within the carver's range of the target chunk, reseeds a shared random from
 * that source chunk's coordinates, and lets the carver write into the target's byte array through
 * a callback. Because the seed depends only on the source chunk, a tunnel starting there is traced
 * identically whichever neighbouring chunk is being carved, so tunnels meet across chunk borders.
 */
package hu.belnevik.aoa.lane2.abyss;

import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.BiasedToBottomInt;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.util.valueproviders.UniformFloat;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.CarverOutput;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.carver.CaveWorldCarver;
import net.minecraft.world.level.levelgen.heightproviders.BiasedToBottomHeight;

/**
 * Carves cave tunnels into the realm's raw block array, seeded per chunk from the world seed.
 */
final class AbyssCaves {
    private static final CaveWorldCarver TUNNELS = new CaveWorldCarver(
            1.0F / 7.0F,
            BiasedToBottomHeight.of(VerticalAnchor.absolute(0), VerticalAnchor.absolute(127), 8),
            BiasedToBottomInt.of(0, 14),
            UniformFloat.of(0.0F, 3.0F),
            true,
            ConstantFloat.of(0.5F),
            ConstantFloat.of(1.0F),
            ConstantFloat.of(1.0F),
            ConstantFloat.of(1.0F),
            ConstantFloat.of(-0.7F));

    private final long seed;
    private final long xSeed;
    private final long zSeed;
    private final WorldGenerationContext context;

    AbyssCaves(long seed, WorldGenerationContext context) {
        this.seed = seed;
        this.context = context;
        Random random = new Random(seed);
        xSeed = random.nextLong();
        zSeed = random.nextLong();
    }

    void carve(ChunkPos pos, byte[] blocks) {
        CarverOutput output = new CarverOutput() {
            @Override
            public void carve(int x, int y, int z) {
                int index = AbyssTerrain.index(x, y, z);
                byte block = blocks[index];
                // Only values 1 and 2 are carved; anything else, including cells already carved,
                // is kept.
                if (block != 1 && block != 2) return;
                if (y < 10) {
                    blocks[index] = 4;
                } else {
                    blocks[index] = 0;
                    // The carved top layer moves down onto the block beneath it.
                    if (block == 2 && blocks[index - 1] == 1) {
                        blocks[index - 1] = 2;
                    }
                }
            }

            @Override public int minY() { return 1; }
            @Override public int maxY() { return 255; }
        };
        // The creation seed does not matter, since setSeed runs before every use.
        RandomSource random = RandomSource.create(0L);
        int radius = TUNNELS.getRange();
        // A range of 8, for example, means 17 by 17 candidate start chunks for each carved chunk.
        for (int x = pos.x() - radius; x <= pos.x() + radius; x++) {
            for (int z = pos.z() - radius; z <= pos.z() + radius; z++) {
                // Mixes the source coordinates with the two multipliers; the start-chunk test and
                // the carving draw from the same sequence, so their order must stay fixed.
                random.setSeed(x * xSeed ^ z * zSeed ^ seed);
                if (TUNNELS.isStartChunk(random)) {
                    TUNNELS.carve(context, random, pos, new ChunkPos(x, z), output);
                }
            }
        }
    }
}
