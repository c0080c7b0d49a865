/*
 * Checks, on a running server, that each legacy feature kind (nether, berry, coral) is placed by
 * the normal chunk generator and that the restored frozen-ocean terrain shapes real new chunks.
 * find reproduces the vanilla decoration seeding from the world seed to predict a chunk where a
 * feature should fire and at which x and z. runServer then generates that chunk under a lease and
 * matches the prediction against OriginalStructureFeature's recorded observations. A second pass
 * scans for a frozen-ocean point, generates it, counts packed-ice surface columns, and compares
 * LegacyFrozenTerrainGenerator's changed-column counter before and after. All results go to one
 * JSON report.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Checks that legacy features and restored terrain run through the real runtime generator. */
public final class WorldgenNaturalChecks {
    /**
     * One predicted placement: the chunk, the feature's index in its step, the first random roll,
     * the expected block x and z, and how many chunks were tried to find it.
     */
    public record Candidate(String kind, int chunkX, int chunkZ, int featureIndex, int firstRoll,
                            int expectedX, int expectedZ, int testedCandidates) {
    }

    /** Deterministically chooses a chunk whose feature RNG state and biomes let the natural predicates pass. */
    private static Candidate find(ServerLevel level, String kind) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Throws if the legacy placed feature for this kind is not registered.
        PlacedFeature placed = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                .get(Identifier.parse("futureminecraf:legacy_" + kind)).orElseThrow().value();
        // Builds the per-step feature order over all possible biomes. The feature's index in this
        // order is mixed into the feature seed, so it must match the generator's own ordering.
        List<FeatureSorter.StepFeatureData> steps = FeatureSorter.buildFeaturesPerStep(
                List.copyOf(generator.getBiomeSource().possibleBiomes()),
                biome -> generator.getBiomeGenerationSettings(biome).features(),
                true);
        // Legacy features are routed through decoration step 4.
        int feature = steps.get(4)
                .indexMapping().applyAsInt(placed);
        // Rejects a negative index or a feature missing from step 4's list, since no prediction
        // could then match.
        if (feature < 0 || !steps.get(4).features().contains(placed)) {
            throw new IllegalStateException("Production generator has no routed legacy feature " + kind);
        }

        RandomState randomState = level.getChunkSource().randomState();
        BiomeResolver resolver = generator.getBiomeSource().createUncachedResolver(randomState);
        // Walks a grid of chunks spaced 8 apart, 512 columns wide, starting at chunk 2048. For
        // example, attempt 513 gives chunkX 2048 + 1*8 = 2056 and chunkZ 2048 + 1*8 = 2056. The
        // same seed always yields the same candidate.
        for (int attempt = 0; attempt < 200_000; attempt++) {
            int chunkX = 2048 + (attempt % 512) * 8;
            int chunkZ = 2048 + (attempt / 512) * 8;
            // A fresh random per attempt; setDecorationSeed replaces the zero starting seed.
            WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(0L));
            long decoration = random.setDecorationSeed(level.getSeed(), chunkX * 16, chunkZ * 16);
            random.setFeatureSeed(decoration, feature, 4);
            // Rolls fall in 1..1,000,000, and a chunk is kept only when its roll is at or below
            // the kind's threshold.
            int roll = random.nextInt(1_000_000) + 1;
            if (roll > OriginalStructureFeature.threshold(kind)) {
                continue;
            }

            // Discards one draw before the x and z offsets. The number and order of draws here
            // must stay in step with the placement code, or the predicted position drifts.
            random.nextInt(1);
            // Adds 8..23 to the chunk's block origin. For example, chunkX 2048 gives x in
            // 32776..32791, which can spill into the next chunk.
            int x = chunkX * 16 + random.nextInt(16) + 8;
            int z = chunkZ * 16 + random.nextInt(16) + 8;
            // Nether candidates skip biome filtering; overworld kinds must pass at the surface and
            // again at the placement height.
            if (!kind.equals("nether")) {
                // Shifting by 2 converts block coordinates to quart coordinates; quart y 16 is
                // block y 64.
                String surface = resolver.getNoiseBiome(x >> 2, 16, z >> 2)
                        .unwrapKey()
                        .orElseThrow()
                        .identifier()
                        .toString();
                if (!OriginalStructureFeature.acceptedBiome(kind, surface)) {
                    continue;
                }

                // One below the ocean-floor worldgen height is the top solid block.
                int terrain = generator.getBaseHeight(x, z,
                        Heightmap.Types.OCEAN_FLOOR_WG, level, randomState) - 1;
                // Coral sits one block below that surface. Other kinds draw an offset from
                // nextInt(50) + 16, which is 16..65 blocks above it; this draw also advances the
                // random.
                int y = kind.equals("coral") ? terrain - 1 : terrain + random.nextInt(50) + 16;
                String placement = resolver.getNoiseBiome(x >> 2, y >> 2, z >> 2)
                        .unwrapKey()
                        .orElseThrow()
                        .identifier()
                        .toString();
                if (!OriginalStructureFeature.acceptedBiome(kind, placement)) {
                    continue;
                }
            }

            return new Candidate(kind, chunkX, chunkZ, feature, roll, x, z, attempt + 1);
        }
        throw new IllegalStateException("No deterministic source-compatible candidate within 200000 for " + kind);
    }

    public static void runServer(MinecraftServer server) {
        if (!Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            throw new IllegalStateException("Natural routing QA requires explicit test JVM property");
        }

        LinkedHashMap<String, Object> checks = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        LinkedHashMap<String, Object> details = new LinkedHashMap<>();
        List<Candidate> candidates = new ArrayList<>();

        // Each kind is checked on its own: a failure records false and its error, and the loop
        // moves on to the next kind.
        for (String kind : List.of("nether", "berry", "coral")) {
            String check = "natural_new_chunk_" + kind + "_executes_original_template_and_phase";
            try {
                ServerLevel level = server.getLevel(kind.equals("nether")
                        ? Level.NETHER
                        : Level.OVERWORLD);
                if (level == null) {
                    throw new IllegalStateException("Missing native dimension " + kind);
                }
                // Berry and coral predictions assume the custom terrain generator, so any other
                // overworld generator is refused up front.
                if (!kind.equals("nether")
                        && !(level.getChunkSource().getGenerator() instanceof LegacyFrozenTerrainGenerator)) {
                    throw new IllegalStateException("Use isolated new minecraft:normal world, not flat or a stale existing generator");
                }
                Candidate candidate = find(level, kind);
                candidates.add(candidate);
                // Observations are read while the lease over the candidate chunk, anchored at its
                // origin and y 80, is held.
                try (WorldgenFixtureChunks.Lease lease = WorldgenFixtureChunks.acquire(level,
                        new BlockPos(candidate.chunkX() * 16, 80, candidate.chunkZ() * 16))) {
                    // Only traces recorded for this candidate's chunk origin count.
                    List<OriginalStructureFeature.Observation> observed = OriginalStructureFeature
                            .observations()
                            .stream()
                            .filter(row -> row.kind().equals(kind)
                                    && row.originX() == candidate.chunkX() * 16
                                    && row.originZ() == candidate.chunkZ() * 16)
                            .toList();
                    details.put(kind + "_actual_worldgen_observations", observed);
                    // A coral placement changes 42 blocks, the other kinds one.
                    int placedBlocks = kind.equals("coral") ? 42 : 1;
                    // A match needs a trace recorded with a WorldGenRegion context and a placed
                    // outcome, with the predicted roll, x and z, and the expected changed-block
                    // count.
                    boolean exactRealTrace = observed.stream().anyMatch(row ->
                            row.context().endsWith("WorldGenRegion")
                                    && row.outcome().equals("placed")
                                    && row.roll() == candidate.firstRoll()
                                    && row.x() == candidate.expectedX()
                                    && row.z() == candidate.expectedZ()
                                    && row.matchingBlocks() == placedBlocks);
                    if (!exactRealTrace) {
                        throw new IllegalStateException("No exact native WorldGenRegion routing/placed-block trace for deterministic "
                                + candidate + "; observed=" + observed);
                    }
                }
                // Reached only when the exact trace was found.
                checks.put(check, true);
            } catch (Throwable throwable) {
                checks.put(check, false);
                errors.add(check + ": " + throwable);
            }
        }

        // Generates a new chunk in a restored frozen ocean and counts its packed-ice surface columns.
        try {
            ServerLevel overworld = server.overworld();
            ChunkGenerator generator = overworld.getChunkSource().getGenerator();
            if (!(generator instanceof LegacyFrozenTerrainGenerator)) {
                throw new IllegalStateException("Restored terrain requires isolated new normal preset");
            }
            BiomeResolver resolver = generator.getBiomeSource().createUncachedResolver(overworld.getChunkSource().randomState());
            BlockPos selected = null;
            // Scans the same kind of 8-spaced grid from chunk 4096, up to 100,000 attempts, and
            // stops at the first chunk whose origin biome at quart y 16 is the restored frozen
            // ocean.
            for (int attempt = 0; attempt < 100_000 && selected == null; attempt++) {
                int cx = 4096 + attempt % 512 * 8;
                int cz = 4096 + attempt / 512 * 8;
                int x = cx * 16;
                int z = cz * 16;
                Identifier biome = resolver.getNoiseBiome(x >> 2, 16, z >> 2)
                        .unwrapKey().orElseThrow().identifier();
                if (biome.toString().equals("futureminecraf:frozenocean")) {
                    selected = new BlockPos(x, 80, z);
                }
            }
            if (selected == null) {
                throw new IllegalStateException("No deterministic restored biome point within scan");
            }
            // Snapshot of the global counter, so the comparison below counts only columns changed
            // while this chunk was leased.
            long changedBefore = LegacyFrozenTerrainGenerator.CHANGED_COLUMNS.get();
            int packedIce = 0;
            try (WorldgenFixtureChunks.Lease lease = WorldgenFixtureChunks.acquire(overworld, selected)) {
                // Checks the 16 by 16 columns from the selected origin. A column counts only when
                // its biome at the top solid block is frozen ocean and that block is packed ice.
                for (int dx = 0; dx < 16; dx++) {
                    for (int dz = 0; dz < 16; dz++) {
                        int x = selected.getX() + dx;
                        int z = selected.getZ() + dz;
                        int y = overworld.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
                        BlockPos active = new BlockPos(x, y, z);
                        Identifier biome = overworld.getBiome(active).unwrapKey().orElseThrow().identifier();
                        if (biome.toString().equals("futureminecraf:frozenocean")
                                && overworld.getBlockState(active).is(Blocks.PACKED_ICE)) {
                            packedIce++;
                        }
                    }
                }
            }
            details.put("natural_frozen_chunk", selected.toShortString());
            details.put("natural_frozen_packed_ice_columns", packedIce);
            // Both conditions are required: the adapter must have changed columns during this
            // lease, and at least one packed-ice surface column must exist.
            boolean ok = LegacyFrozenTerrainGenerator.CHANGED_COLUMNS.get() > changedBefore && packedIce > 0;
            checks.put("natural_restored_biome_has_real_terrain_and_packed_ice_surface", ok);
            if (!ok) {
                errors.add("Restored biome column shape/surface did not execute naturally");
            }
        } catch (Throwable throwable) {
            checks.put("natural_restored_biome_has_real_terrain_and_packed_ice_surface", false);
            errors.add(throwable.toString());
        }

        // The counter is cumulative for the JVM, so this passes if any column changed at any
        // point, including during the feature leases above.
        boolean adapterChangedRealChunkColumn = LegacyFrozenTerrainGenerator.CHANGED_COLUMNS.get() > 0;
        checks.put("restored_terrain_adapter_changed_real_new_chunk_columns", adapterChangedRealChunkColumn);
        if (!adapterChangedRealChunkColumn) {
            errors.add("No actual restored-biome terrain column was generated during natural QA leases");
        }
        details.put("terrain_columns_changed", LegacyFrozenTerrainGenerator.CHANGED_COLUMNS.get());
        details.put("deterministic_candidates", candidates);
        details.put("all_actual_observations", OriginalStructureFeature.observations());

        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checks", checks);
        report.put("errors", errors);
        report.put("details", details);
        // Every false check also adds an error, so an empty error list means every check passed.
        report.put("passed", errors.isEmpty());
        report.put("direct_feature_place_bypass_used", false);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-future-worldgen-natural.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private WorldgenNaturalChecks() {
    }
}
