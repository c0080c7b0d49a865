// Stand-in for Minecraft's ChunkGeneratorStructureState: the structure sets a generator may place,
// with its seed and noise; ring placements get no precomputed positions here.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

/**
 * Holds the random state, seed and structure sets that structure placement reads; createForNormal
 * keeps only sets with a structure allowed in a biome the biome source can give, while
 * createForFlat keeps every set it is handed.
 */
public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    private ChunkGeneratorStructureState(RandomState randomState, long levelSeed, List<Holder<StructureSet>> sets) {
        this.randomState = randomState; this.levelSeed = levelSeed; this.possibleStructureSets = sets;
    }

    /** The structure sets of the registry with a structure that may start in one of the biome source's biomes. */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, ChunkPos spawn, BiomeSource biomeSource, net.minecraft.core.Registry<StructureSet> sets) {
        return new ChunkGeneratorStructureState(randomState, seed, sets.listElements().map(h -> (Holder<StructureSet>) h)
                .filter(set -> set.value().structures().stream().anyMatch(entry -> entry.structure().value().biomes().stream().anyMatch(biomeSource.possibleBiomes()::contains)))
                .toList());
    }

    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource, HolderLookup<StructureSet> sets) {
        return createForNormal(randomState, seed, new ChunkPos(0, 0), biomeSource, (net.minecraft.core.Registry<StructureSet>) sets);
    }

    public RandomState randomState() { return randomState; }

    public long getLevelSeed() { return levelSeed; }

    public List<Holder<StructureSet>> possibleStructureSets() { return possibleStructureSets; }

    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) { return null; }
    public static ChunkGeneratorStructureState createForFlat(RandomState randomState, long seed, BiomeSource biomeSource, java.util.stream.Stream<Holder<StructureSet>> sets) { return new ChunkGeneratorStructureState(randomState, seed, sets.toList()); }
}
