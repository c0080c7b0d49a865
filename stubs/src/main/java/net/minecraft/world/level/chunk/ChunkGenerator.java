// Stand-in for Minecraft's ChunkGenerator: builds the blocks of new chunks
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC =
            BuiltInRegistries.CHUNK_GENERATOR.byNameCodec().dispatchStable(ChunkGenerator::codec, Function.identity());
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** Recomputes the per-step feature lists after the possible biomes changed (none are cached here). */
    public void refreshFeaturesPerStep() {
    }

    public int getSeaLevel() { return 63; }

    public int getMinY() { return -64; }

    public int getGenDepth() { return 384; }

    /** The top of the column for the heightmap type (the stand-in generates no terrain: the bottom). */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.getMinY();
    }

    /** The generated column (the stand-in generates no terrain: air). */
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        net.minecraft.world.level.block.state.BlockState[] column = new net.minecraft.world.level.block.state.BlockState[level.getHeight()];
        java.util.Arrays.fill(column, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        return new NoiseColumn(level.getMinY(), column);
    }
    /** The per-seed structure state: the structure sets that may start in this generator's biomes; generators that need the world seed capture it here. */
    public ChunkGeneratorStructureState createState(net.minecraft.core.HolderLookup<net.minecraft.world.level.levelgen.structure.StructureSet> sets, net.minecraft.world.level.levelgen.RandomState random, long seed) {
        return ChunkGeneratorStructureState.createForNormal(random, seed, biomeSource, sets);
    }
    /** Fills the chunk's terrain; the base leaves it as it is. */
    public java.util.concurrent.CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, net.minecraft.world.level.levelgen.blending.Blender blender, net.minecraft.world.level.levelgen.RandomState random, net.minecraft.world.level.StructureManager structures, net.minecraft.world.level.biome.BiomeManager biomes, net.minecraft.server.level.WorldGenRegion region, java.util.Set<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> touched) {
        return java.util.concurrent.CompletableFuture.completedFuture(chunk);
    }
    public void addDebugScreenInfo(java.util.List<String> lines, net.minecraft.world.level.levelgen.RandomState random, net.minecraft.core.BlockPos pos, net.minecraft.world.level.levelgen.densityfunction.SamplerContext sampler) {}
    public void spawnOriginalMobs(net.minecraft.server.level.WorldGenRegion region) {}
    public int getSpawnHeight(net.minecraft.world.level.LevelHeightAccessor level) { return 64; }

    /** The biome's features per decoration step. */
    public net.minecraft.world.level.biome.BiomeGenerationSettings getBiomeGenerationSettings(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        return biome.value().getGenerationSettings();
    }

    /** The nearest start of one of the structures around the position (the stand-in places none), or null. */
    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> findNearestMapStructure(
            net.minecraft.server.level.ServerLevel level, net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.structure.Structure> structures,
            net.minecraft.core.BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        return null;
    }

    /**
     * The structure-starts step: each possible structure set whose placement picks the chunk tries its
     * structures (one, or by weight until one starts) and the chunk records the start.
     */
    public void createStructures(net.minecraft.core.RegistryAccess registries, ChunkGeneratorStructureState state, net.minecraft.world.level.StructureManager structures,
                                 ChunkAccess chunk, net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager templates,
                                 net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        net.minecraft.world.level.ChunkPos pos = chunk.getPos();
        for (var set : state.possibleStructureSets()) {
            if (!set.value().placement().isStructureChunk(state, pos.x(), pos.z())) continue;
            java.util.List<net.minecraft.world.level.levelgen.structure.StructureSet.StructureSelectionEntry> entries = new java.util.ArrayList<>(set.value().structures());
            net.minecraft.world.level.levelgen.WorldgenRandom random = new net.minecraft.world.level.levelgen.WorldgenRandom(new net.minecraft.world.level.levelgen.LegacyRandomSource(0L));
            random.setLargeFeatureSeed(state.getLevelSeed(), pos.x(), pos.z());
            while (!entries.isEmpty()) {
                int roll = random.nextInt(Math.max(1, entries.stream().mapToInt(e -> e.weight()).sum()));
                int index = 0;
                while (index < entries.size() - 1 && (roll -= entries.get(index).weight()) >= 0) index++;
                var holder = entries.remove(index).structure();
                var start = holder.value().generate(holder, dimension, registries, this, biomeSource, state.randomState().sampler(), state.randomState(), templates,
                        state.getLevelSeed(), pos, 0, chunk, holder.value().biomes()::contains);
                if (start.isValid()) {
                    chunk.setStartForStructure(holder.value(), start);
                    structures.addStart(start);
                    break;
                }
            }
        }
    }

    /**
     * The decoration step: per decoration step in order, the pieces of that step's structures that
     * reach the chunk, then the placed features of the chunk's biomes, each with a random seeded
     * from the world seed, the chunk, its index and the step.
     */
    public void applyBiomeDecoration(net.minecraft.world.level.WorldGenLevel level, ChunkAccess chunk, net.minecraft.world.level.StructureManager structures) {
        net.minecraft.world.level.ChunkPos pos = chunk.getPos();
        net.minecraft.core.BlockPos origin = new net.minecraft.core.BlockPos(pos.getMinBlockX(), level.getMinY(), pos.getMinBlockZ());
        java.util.Set<net.minecraft.world.level.levelgen.placement.PlacedFeature> here = new java.util.HashSet<>();
        for (int x = 0; x < 16; x += 4) for (int z = 0; z < 16; z += 4) for (int y = level.getMinY(); y <= level.getMaxY(); y += 4) {
            var biome = level.getBiome(origin.offset(x, y - level.getMinY(), z));
            if (biomeSource.possibleBiomes().contains(biome))
                for (var step : getBiomeGenerationSettings(biome).features()) for (var feature : step) here.add(feature.value());
        }
        var steps = net.minecraft.world.level.biome.FeatureSorter.buildFeaturesPerStep(java.util.List.copyOf(biomeSource.possibleBiomes()),
                biome -> getBiomeGenerationSettings(biome).features(), false);
        var stepStructures = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE).stream()
                .collect(java.util.stream.Collectors.groupingBy(net.minecraft.world.level.levelgen.structure.Structure::step));
        net.minecraft.world.level.levelgen.structure.BoundingBox box = new net.minecraft.world.level.levelgen.structure.BoundingBox(
                pos.getMinBlockX(), level.getMinY() + 1, pos.getMinBlockZ(), pos.getMaxBlockX(), level.getMaxY(), pos.getMaxBlockZ());
        net.minecraft.world.level.levelgen.WorldgenRandom random = new net.minecraft.world.level.levelgen.WorldgenRandom(new net.minecraft.world.level.levelgen.XoroshiroRandomSource(0L));
        long seed = random.setDecorationSeed(level.getSeed(), origin.getX(), origin.getZ());
        var decorations = net.minecraft.world.level.levelgen.GenerationStep.Decoration.values();
        for (int step = 0; step < decorations.length; step++) {
            int index = 0;
            for (var structure : stepStructures.getOrDefault(decorations[step], java.util.List.of())) {
                random.setFeatureSeed(seed, index++, step);
                for (var start : structures.startsForStructure(pos.x(), pos.z(), s -> s == structure))
                    start.placeInChunk(level, structures, this, random, box, pos);
            }
            if (step >= steps.size()) continue;
            for (var feature : steps.get(step).features()) {
                if (!here.contains(feature)) continue;
                random.setFeatureSeed(seed, steps.get(step).indexMapping().applyAsInt(feature), step);
                feature.placeWithBiomeCheck(level, this, random, origin);
            }
        }
    }
}
