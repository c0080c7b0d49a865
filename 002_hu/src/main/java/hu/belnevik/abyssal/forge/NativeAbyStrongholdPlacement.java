package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Placement over the stronghold ring coordinates derived from the level seed. */
public record NativeAbyStrongholdPlacement() implements StructurePlacement {
    /**
     * The placement has no fields, so its codec encodes nothing.
     */
    public static final MapCodec<NativeAbyStrongholdPlacement> CODEC = MapCodec.unit(NativeAbyStrongholdPlacement::new);
    /**
     * Maps a level seed to the set of packed ring chunk keys for that seed.
     */
    private static final Map<Long, Set<Long>> CACHE = new ConcurrentHashMap<>();

    @Override public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        // Packed ring chunk keys, cached per seed as immutable sets.
        if (CACHE.size() > 64) {
            // Clearing everything once more than 64 seeds are cached bounds memory; the next call
            // rebuilds the set for its seed.
            CACHE.clear();
        }
        return CACHE.computeIfAbsent(state.getLevelSeed(), seed -> {
            HashSet<Long> packed = new HashSet<>();
            for (NativeAbyssalStrongholdRings.Coord coord : NativeAbyssalStrongholdRings.coordinates(seed)) {
                packed.add(ChunkPos.pack(coord.x(), coord.z()));
            }
            // An immutable copy, so cached sets can be read from several generation threads at
            // once.
            return Set.copyOf(packed);
        }).contains(ChunkPos.pack(chunkX, chunkZ));
    }

    public BlockPos getLocatePos(ChunkPos pos) {
        // Chunk centre at y 32, e.g. chunk (3, -2) gives (56, 32, -24), the same point nearest
        // reports.
        return new BlockPos(pos.getMinBlockX() + 8, 32, pos.getMinBlockZ() + 8);
    }

    public MapCodec<NativeAbyStrongholdPlacement> codec() {
        return CODEC;
    }
}
