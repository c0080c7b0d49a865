/*
 * Holds helpers for chunk decoration: an Admission gate that is bound once and approves each write
 * box, a per-chunk Random derived from the world seed, and a check that a position may still be
 * written during generation.
 */
package hu.belnevik.aoa.lane4;

import java.util.Objects;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Seeding, admission and write checks for AoA chunk decoration. */
public final class LaneFreshPopulation {
    private LaneFreshPopulation() {
    }

    @FunctionalInterface
    public interface ApprovedPlacement {
        boolean allow(ServerLevel level, BoundingBox writeBox);
    }

    public static final class Admission {
        /**
         * The field is volatile, so allows sees an install from another thread; null means nothing
         * is approved.
         */
        private volatile ApprovedPlacement gate;

        public synchronized void install(ApprovedPlacement placement) {
            if (gate != null) {
                throw new IllegalStateException("AoA population admission may only be bound once");
            }
            gate = Objects.requireNonNull(placement);
        }

        public boolean allows(ServerLevel level, BoundingBox writeBox) {
            ApprovedPlacement current = gate;
            // Every request is refused until install runs.
            return current != null && current.allow(level, writeBox);
        }
    }

    public static Random random(long seed, int chunkX, int chunkZ) {
        Random random = new Random(seed);
        // (n / 2) * 2 + 1 is always odd: -7 gives -5 and 8 gives 9.
        long salt = (random.nextLong() / 2) * 2 + 1;
        // ^ binds more loosely than +, so the seed is XORed into the sum of both products.
        random.setSeed(chunkX * salt + chunkZ * (random.nextLong() / 2 * 2 + 1) ^ seed);
        return random;
    }

    public static boolean writable(WorldGenRegion level, BlockPos position) {
        // Chunks already promoted to LEVELCHUNK are rejected, so only chunks still in generation
        // get written.
        return !level.isOutsideBuildHeight(position)
                && level.isWithinWriteZone(position)
                && level.ensureCanWrite(position)
                && level.getChunk(position).getPersistedStatus().getChunkType() != ChunkType.LEVELCHUNK;
    }
}
