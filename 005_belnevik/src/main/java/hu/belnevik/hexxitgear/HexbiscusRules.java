package hu.belnevik.hexxitgear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.IntUnaryOperator;

public final class HexbiscusRules {
    public interface Surface {
        Integer eligibleHeight(int x, int z);
        boolean place(int x, int y, int z);
    }

    public enum Outcome { NO_ATTEMPT, INELIGIBLE, CHANCE_MISS, PLACED, WRITE_REJECTED }

    public static Outcome generate(int originX, int originZ, int chance, IntUnaryOperator random, Surface surface) {
        if (chance < 1 || chance > 600) throw new IllegalArgumentException("Hexbiscus chance outside original 1..600");
        // Random calls happen in a fixed order: the attempt roll, two x offsets, two z offsets,
        // then the chance roll only when a spot is eligible. Reordering them changes placements
        // for every seed.
        if (random.applyAsInt(2) == 0) return Outcome.NO_ATTEMPT;
        // The offsets keep the spot inside the chunk, from origin + 3 to origin + 13. For example,
        // origin 32 with rolls 5 and 0 gives 45.
        int x = originX + 8 + random.applyAsInt(6) - random.applyAsInt(6);
        int z = originZ + 8 + random.applyAsInt(6) - random.applyAsInt(6);
        Integer y = surface.eligibleHeight(x, z);
        if (y == null) return Outcome.INELIGIBLE;
        // Passes on rolls 0 and 1, so the odds are 2 in chance; with chance set to 1 or 2, every
        // eligible attempt passes.
        if (random.applyAsInt(chance) > 1) return Outcome.CHANCE_MISS;
        return surface.place(x, y, z) ? Outcome.PLACED : Outcome.WRITE_REJECTED;
    }

    // SplitMix64-style mix of the world seed and chunk coordinates.
    public static long seed(long worldSeed, int chunkX, int chunkZ) {
        // Chunk coordinates are scaled by different large constants before mixing, so neighbouring
        // chunks start from different values, and equal inputs always give the same seed.
        long z = worldSeed ^ 0x4865786269736375L ^ chunkX * 341873128712L ^ chunkZ * 132897987541L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    public record Ledger(List<Long> processed, List<Long> pending) {
        public static final Codec<Ledger> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.listOf().fieldOf("processed").forGetter(Ledger::processed),
                Codec.LONG.listOf().fieldOf("pending").forGetter(Ledger::pending)
        ).apply(instance, Ledger::new));

        public Ledger(List<Long> processed, List<Long> pending) {
            // Duplicates are dropped in first-seen order, and processed chunks are removed from
            // pending. For example, processed [5, 5, 7] and pending [7, 9, 9] become [5, 7] and
            // [9].
            List<Long> seen = List.copyOf(new LinkedHashSet<>(processed));
            LinkedHashSet<Long> pendingSet = new LinkedHashSet<>(pending);
            pendingSet.removeAll(seen);
            this.processed = seen;
            this.pending = List.copyOf(pendingSet);
        }
    }

    private HexbiscusRules() {}
}
