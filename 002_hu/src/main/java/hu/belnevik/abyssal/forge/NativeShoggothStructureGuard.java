/*
 * Answers whether a planned build box overlaps a protected structure, in two ways.
 * existingConflict reads structure starts already recorded in loaded chunks, while conflicts
 * predicts starts by running each relevant structure set's placement and generation against the
 * level's generator state. Predictions are memoized at two levels: whole queries in QUERIES and
 * per-structure start boxes in CACHE. Both are keyed weakly by the generator state, so their
 * entries drop once that state is discarded. Each inner map keeps insertion order and is capped at
 * 4096 entries, evicting the first-inserted entry when full. Oversized scans and unrecognized
 * structures count as conflicts instead of being computed.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Rejects a Shoggoth build whose bounds intersect a protected structure start, either one
 * already present in loaded chunks or one predicted from the generator's structure state.
 */
public final class NativeShoggothStructureGuard {
    /**
     * These paths count as protected only under the minecraft namespace. Structures from the
     * second namespace tested in the filters below are protected whatever their path.
     */
    private static final Set<String> PROTECTED = Set.of("stronghold", "trial_chambers", "ancient_city", "mineshaft", "mineshaft_mesa");
    /**
     * Blocks added on each horizontal side before converting to chunks, so starts up to 32 chunks
     * away from the box are predicted. A structure's box can reach well beyond its start chunk.
     */
    private static final int MARGIN = 512;

    /**
     * Lists the structures the guard knows how to judge: anything under the two listed namespaces,
     * plus two ids named one by one. If a structure outside this set could spawn here, conflicts
     * reports a conflict outright.
     */
    private static boolean knownCatalog(Identifier id) {
        return Set.of("minecraft", "cqrepoured").contains(id.getNamespace())
            || Set.of("forgeweave:slime_island", "forgeweave:magma_slime_island").contains(id.toString());
    }

    private static final Map<ChunkGeneratorStructureState, Map<Key, Optional<BoundingBox>>> CACHE = new WeakHashMap<>();
    private static final int MAX_STRUCTURE_CACHE = 4096;
    /**
     * Identifies one structure's start attempt in one chunk. The cached Optional is empty when
     * generation produced no valid start there.
     */
    private record Key(Identifier structure, int x, int z) {}

    /**
     * Requires every chunk overlapping bounds to be loaded already and throws
     * IllegalStateException otherwise, so callers must preload before asking. Only starts recorded
     * in those chunks are seen, and no margin is added around the box.
     */
    public static boolean existingConflict(ServerLevel level, BoundingBox bounds) {
        // Example: a box from x=-1 to x=17 covers chunks floorDiv(-1,16)=-1 through
        // floorDiv(17,16)=1.
        int minX=Math.floorDiv(bounds.minX(),16), maxX=Math.floorDiv(bounds.maxX(),16);
        int minZ=Math.floorDiv(bounds.minZ(),16), maxZ=Math.floorDiv(bounds.maxZ(),16);
        // conservative: treat an oversized scan as a conflict
        if ((long)maxX-minX > 256L || (long)maxZ-minZ > 256L) return true;
        // Builds the protected set from the registry again on every call: every structure in the
        // second namespace plus the listed minecraft paths. The set is then used as the
        // startsForStructure filter.
        Set<Structure> all = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).listElements().filter(h -> {
            Identifier id = h.key().identifier(); return id.getNamespace().equals("cqrepoured")
                || (id.getNamespace().equals("minecraft") && PROTECTED.contains(id.getPath()));
        }).map(Holder::value).collect(Collectors.toSet());
        for (int x=minX; x<=maxX; x++) for (int z=minZ; z<=maxZ; z++) {
            if (level.getChunkSource().getChunkNow(x,z) == null) throw new IllegalStateException("Existing Fnar structure scan requires preloaded chunks: " + x + "," + z);
            for (StructureStart start : level.structureManager().startsForStructure(x,z,all::contains)) {
                // Invalid starts are skipped. The first valid start that overlaps the box ends the
                // scan.
                if (start.isValid() && start.getBoundingBox().intersects(bounds)) return true;
            }
        }
        return false;
    }

    /**
     * The exact box coordinates form the query key, so a box shifted by one block is a separate
     * cache entry.
     */
    private record Query(int ax, int ay, int az, int bx, int by, int bz) {}
    private static final Map<ChunkGeneratorStructureState, Map<Query, Boolean>> QUERIES = new WeakHashMap<>();
    private static final int MAX_QUERIES = 4096;

    /** Predictive structure check, cached per generator state; the oldest entry is evicted when full. */
    public static boolean conflicts(ServerLevel level, BoundingBox box) {
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        Query key = new Query(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
        synchronized (QUERIES) {
            // Lookup and store each happen under the lock, but the prediction between them does
            // not, so slow generation never holds the lock. Two threads asking about the same box
            // at once may both compute it, and the later store wins.
            Boolean cached = QUERIES.computeIfAbsent(state, ignored -> new LinkedHashMap<>()).get(key);
            if (cached != null) return cached;
        }
        boolean result = predictiveConflict(level, box);
        synchronized (QUERIES) {
            Map<Query, Boolean> cache = QUERIES.computeIfAbsent(state, ignored -> new LinkedHashMap<>());
            // The LinkedHashMap uses its default insertion order, so the first key is the oldest
            // stored query; reads never move it.
            if (cache.size() >= MAX_QUERIES) {
                Query old = cache.keySet().iterator().next(); cache.remove(old);
            }
            cache.put(key, result);
        }
        return result;
    }

    private static boolean predictiveConflict(ServerLevel level, BoundingBox box) {
        ServerChunkCache chunkSource = level.getChunkSource();
        ChunkGeneratorStructureState state = chunkSource.getGeneratorState();
        ChunkGenerator generator = chunkSource.getGenerator();
        // A new sampler with caches enabled is built for each uncached query and passed into
        // structure generation.
        Climate.Sampler sampler = state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build());
        return conflicts(box,state,level.dimension(),level.registryAccess(),generator,generator.getBiomeSource(),sampler,state.randomState(),level.getStructureTemplateManager(),state.getLevelSeed(),level);
    }

    public static boolean conflicts(BoundingBox box, ChunkGeneratorStructureState state,
                                    ResourceKey<Level> dimension,
                                    RegistryAccess registries, ChunkGenerator generator,
                                    BiomeSource biomes, Climate.Sampler sampler,
                                    RandomState random, StructureTemplateManager templates,
                                    long seed, LevelHeightAccessor height) {
        // Converts the widened box to chunks. For a box with x from 0 to 100: minX =
        // floorDiv(-512,16) = -32 and maxX = floorDiv(612,16) = 38. With 64 chunks of margin, the
        // 256-chunk limit rejects boxes more than about 192 chunks wide on either axis.
        int minX=Math.floorDiv(box.minX()-MARGIN,16), maxX=Math.floorDiv(box.maxX()+MARGIN,16);
        int minZ=Math.floorDiv(box.minZ()-MARGIN,16), maxZ=Math.floorDiv(box.maxZ()+MARGIN,16);
        if ((long)maxX-minX > 256L || (long)maxZ-minZ > 256L) return true; // conservative: never approve a huge predictive scan
        for (Holder<StructureSet> setRef : state.possibleStructureSets()) {
            // Conservative rejection: the whole query is a conflict, with no generation at all, if
            // any structure in the set has no registry key, or lies outside knownCatalog and lists
            // a biome the biome source can produce.
            if (setRef.value().structures().stream().anyMatch(e -> e.structure().unwrapKey().map(k -> !knownCatalog(k.identifier()) && e.structure().value().biomes().stream().anyMatch(biomes.possibleBiomes()::contains)).orElse(true))) return true;
            // Keeps only the protected entries of this set. Sets with none are skipped, so
            // ordinary known structures cost nothing more.
            List<StructureSet.StructureSelectionEntry> entries = setRef.value().structures().stream().filter(e -> e.structure().unwrapKey().map(key -> (key.identifier().getNamespace().equals("minecraft") && PROTECTED.contains(key.identifier().getPath())) || key.identifier().getNamespace().equals("cqrepoured") || Set.of("forgeweave:slime_island","forgeweave:magma_slime_island").contains(key.identifier().toString())).orElse(false)).toList();
            if (entries.isEmpty()) continue;
            StructurePlacement placement = setRef.value().placement();

            // Collect candidate start chunks; they are filtered by range and placement below.
            LinkedHashSet<ChunkPos> candidates = new LinkedHashSet<>();
            if (placement instanceof ConcentricRingsStructurePlacement rings) {
                // Ring positions come precomputed from the generator state. A null list leaves
                // this set with no candidates.
                List<ChunkPos> ring = state.getRingPositionsFor(rings);
                if (ring != null) candidates.addAll(ring);
            } else if (placement instanceof RandomSpreadStructurePlacement spread) {
                int spacing = spread.spacing();
                // Each spacing-sized grid cell holds at most one potential start, so only cells
                // touching the range are visited. With spacing 32 and chunks -32 to 38, the cells
                // run from -1 to 1 on each axis, giving nine candidates.
                for (int gx=Math.floorDiv(minX,spacing); gx<=Math.floorDiv(maxX,spacing); gx++) for (int gz=Math.floorDiv(minZ,spacing); gz<=Math.floorDiv(maxZ,spacing); gz++) candidates.add(spread.getPotentialStructureChunk(seed, gx*spacing, gz*spacing));
            } else {
                // Any other placement type gets every chunk in range as a candidate.
                for (int cx=minX; cx<=maxX; cx++) for (int cz=minZ; cz<=maxZ; cz++) candidates.add(new ChunkPos(cx,cz));
            }
            for (ChunkPos chunk : candidates) {
                // Ring positions and grid picks can fall outside the widened range; those are
                // dropped here.
                if (chunk.x()<minX || chunk.x()>maxX || chunk.z()<minZ || chunk.z()>maxZ) continue;
                // Applies the placement's own start-chunk test, so generation only runs for chunks
                // where the set would actually place a start.
                if (!placement.isStructureChunk(state, chunk.x(), chunk.z())) continue;
                for (StructureSet.StructureSelectionEntry entry : entries) {
                    Structure structure = entry.structure().value();
                    Identifier id = entry.structure().unwrapKey().orElseThrow().identifier();
                    Key cacheKey = new Key(id, chunk.x(), chunk.z());
                    Optional<BoundingBox> protectedBox;
                    synchronized (CACHE) {
                        // A null result means this key was never computed. An empty Optional means
                        // it was computed and gave no start, so only null triggers generation
                        // below.
                        protectedBox = CACHE.computeIfAbsent(state, ignored -> new LinkedHashMap<>()).get(cacheKey);
                    }
                    if (protectedBox == null) {
                        // Generates with a reference count of 0 and a biome test that accepts any
                        // biome the structure itself lists.
                        StructureStart start = structure.generate(entry.structure(), dimension, registries, generator, biomes, sampler, random, templates, seed, chunk, 0, height, structure.biomes()::contains);
                        protectedBox = start.isValid() ? Optional.of(start.getBoundingBox()) : Optional.empty();
                        if (protectedBox.isPresent()) {
                            BoundingBox source = protectedBox.get();
                            // For structures in the island ids' namespace, the bottom of the box
                            // is lowered by 8 blocks, so a build just beneath them also conflicts.
                            protectedBox = Optional.of(new BoundingBox(source.minX(), source.minY() - (id.getNamespace().equals("forgeweave") ? 8 : 0), source.minZ(), source.maxX(), source.maxY(), source.maxZ()));
                        }
                        synchronized (CACHE) {
                            Map<Key, Optional<BoundingBox>> perDimension = CACHE.computeIfAbsent(state, ignored -> new LinkedHashMap<>());
                            // Same oldest-first eviction as QUERIES, capped at 4096 keys per
                            // generator state.
                            if (perDimension.size() >= MAX_STRUCTURE_CACHE) {
                                Key oldest = perDimension.keySet().iterator().next();
                                perDimension.remove(oldest);
                            }
                            perDimension.put(cacheKey, protectedBox);
                        }
                    }
                    // A single overlap ends the whole search as a conflict. false comes back only
                    // after every set, candidate and entry has been checked.
                    if (protectedBox.isPresent() && protectedBox.get().intersects(box)) return true;
                }
            }
        }
        return false;
    }

    private NativeShoggothStructureGuard() {}
}
