/*
 * Runs the normal noise terrain pass, then reshapes every column whose decorated biome at quart Y
 * 16 is "futureminecraf:frozenocean". Each such column gets two profiles from
 * LegacyTerrainMath.blend over a 5x5 quart neighbourhood: one from the undecorated wrapped biome
 * source and one from the decorated source. remapSurface then moves the ocean-floor surface from
 * the first profile's shape to the second's. getBaseHeight and getBaseColumn apply the same remap,
 * so height queries agree with the edited chunks. CHANGED_COLUMNS is a static counter shared by
 * every instance.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class LegacyFrozenTerrainGenerator extends NoiseBasedChunkGenerator {
    public static final MapCodec<LegacyFrozenTerrainGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
        NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(instance, LegacyFrozenTerrainGenerator::new));

    /**
     * Total number of columns reshaped by applyAuthoredTerrain across all instances. It is atomic
     * so concurrent chunk builds can add to it without locking.
     */
    public static final AtomicLong CHANGED_COLUMNS = new AtomicLong();

    public LegacyFrozenTerrainGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, settings);
        // applyAuthoredTerrain and profiles both cast getBiomeSource() to LegacyIcyBiomeSource and
        // read its wrapped source, so any other source is rejected at construction.
        if (!(biomeSource instanceof LegacyIcyBiomeSource)) {
            throw new IllegalArgumentException("Legacy terrain requires explicit legacy icy selector");
        }
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(
        ChunkAccess chunk,
        Blender blender,
        RandomState random,
        StructureManager structureManager,
        BiomeManager biomeManager,
        WorldGenRegion level,
        Set<Holder<Biome>> queryBiomes
    ) {
        // The reshape runs in thenApply, only after the noise fill has finished for this chunk,
        // and the future still yields the same chunk object.
        return super.buildTerrain(chunk, blender, random, structureManager, biomeManager, level, queryBiomes)
            .thenApply(authoredChunk -> {
                applyAuthoredTerrain(authoredChunk, random);
                return authoredChunk;
            });
    }

    /**
     * Returns how many columns had their surface moved. Both resolvers are built once per chunk.
     * The original one reads the wrapped source and the modified one reads the decorated source,
     * so the two blended profiles differ only where legacy substitution happened.
     */
    public int applyAuthoredTerrain(ChunkAccess chunk, RandomState random) {
        LegacyIcyBiomeSource biomes = (LegacyIcyBiomeSource) getBiomeSource();
        BiomeResolver originalResolver = biomes.source.createUncachedResolver(random);
        BiomeResolver modifiedResolver = biomes.createUncachedResolver(random);

        int changed = 0;
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int blockX = chunk.getPos().getMinBlockX() + localX;
                int blockZ = chunk.getPos().getMinBlockZ() + localZ;
                // A shift of 2 floors to quart coordinates, so block X -5 maps to quart -2, not
                // -1.
                int biomeX = blockX >> 2;
                int biomeZ = blockZ >> 2;

                // The biome is tested only at quart Y 16 (block Y 64), and every other column is
                // left as the noise pass built it.
                if (!id(modifiedResolver.getNoiseBiome(biomeX, 16, biomeZ)).equals("futureminecraf:frozenocean")) {
                    continue;
                }

                Profiles profiles = new Profiles(
                    LegacyTerrainMath.blend((x, z) -> LegacyTerrainMath.originalProfile(id(originalResolver.getNoiseBiome(
                        biomeX + x,
                        16,
                        biomeZ + z
                    )))),
                    LegacyTerrainMath.blend((x, z) -> LegacyTerrainMath.originalProfile(id(modifiedResolver.getNoiseBiome(
                        biomeX + x,
                        16,
                        biomeZ + z
                    ))))
                );
                // Treated as the Y of the top solid block. getBaseColumn derives the same value by
                // subtracting one from getBaseHeight.
                int oldSurface = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, localX, localZ);
                // Clamping keeps the target strictly inside the chunk's build range, so the fill
                // loop below never writes outside it.
                int target = Math.clamp(
                    LegacyTerrainMath.remapSurface(oldSurface, profiles.baseline(), profiles.modified()),
                    chunk.getMinY() + 1,
                    chunk.getMaxY() - 1
                );
                if (target == oldSurface) {
                    continue;
                }

                // Only the blocks between the two surfaces are rewritten. Raising from 40 to 45
                // sets Y 41..45 to the default block. Lowering from 45 to 40 turns Y 41..45 into
                // default fluid below sea level and air at or above it.
                for (int y = Math.min(oldSurface, target) + 1; y <= Math.max(oldSurface, target); y++) {
                    chunk.setBlockState(new BlockPos(
                        blockX,
                        y,
                        blockZ
                    ), y <= target ? generatorSettings().value().defaultBlock() : (y < getSeaLevel()
                        ? generatorSettings().value().defaultFluid()
                        : Blocks.AIR.defaultBlockState()), 0);
                }
                // This counts columns, not blocks.
                changed++;
            }
        }

        CHANGED_COLUMNS.addAndGet(changed);
        return changed;
    }

    /**
     * Performs the same biome test and blends as applyAuthoredTerrain for a single column,
     * returning null when the column is not the frozen biome. It builds fresh resolvers on every
     * call.
     */
    private Profiles profiles(int blockX, int blockZ, RandomState random) {
        LegacyIcyBiomeSource biomes = (LegacyIcyBiomeSource) getBiomeSource();
        BiomeResolver originalResolver = biomes.source.createUncachedResolver(random);
        BiomeResolver modifiedResolver = biomes.createUncachedResolver(random);
        int biomeX = blockX >> 2;
        int biomeZ = blockZ >> 2;
        if (!id(modifiedResolver.getNoiseBiome(biomeX, 16, biomeZ)).equals("futureminecraf:frozenocean")) {
            return null;
        }
        return new Profiles(
            LegacyTerrainMath.blend((x, z) -> LegacyTerrainMath.originalProfile(id(originalResolver.getNoiseBiome(
                biomeX + x,
                16,
                biomeZ + z
            )))),
            LegacyTerrainMath.blend((x, z) -> LegacyTerrainMath.originalProfile(id(modifiedResolver.getNoiseBiome(
                biomeX + x,
                16,
                biomeZ + z
            ))))
        );
    }

    /**
     * baseline is blended from the wrapped source and modified from the decorated source.
     */
    private record Profiles(LegacyTerrainMath.Profile baseline, LegacyTerrainMath.Profile modified) {
    }

    @Override
    public int getBaseHeight(
        int x,
        int z,
        Heightmap.Types type,
        LevelHeightAccessor level,
        RandomState random
    ) {
        int base = super.getBaseHeight(x, z, type, level, random);
        Profiles profiles = profiles(x, z, random);
        if (profiles == null) {
            return base;
        }
        // Other heightmap types are read from the reshaped column, because their base height is
        // not the ocean-floor surface that remapSurface moves.
        if (type != Heightmap.Types.OCEAN_FLOOR_WG) {
            NoiseColumn column = getBaseColumn(x, z, level, random);
            for (int y = level.getMaxY(); y >= level.getMinY(); y--) {
                if (type.isOpaque().test(column.getBlock(y))) {
                    return y + 1;
                }
            }
            return level.getMinY();
        }
        // The base height is one above the top block, so one is subtracted before remapping and
        // added back afterwards. The upper clamp is getMaxY rather than getMaxY - 1 for the same
        // reason.
        return Math.clamp(
            LegacyTerrainMath.remapSurface(base - 1, profiles.baseline(), profiles.modified()) + 1,
            level.getMinY() + 1,
            level.getMaxY()
        );
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        NoiseColumn column = super.getBaseColumn(x, z, level, random);
        Profiles profiles = profiles(x, z, random);
        if (profiles == null) {
            return column;
        }
        // This mirrors the fill in applyAuthoredTerrain on the column copy, so column queries see
        // the same blocks a generated chunk would contain.
        int oldSurface = super.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, random) - 1;
        int target = Math.clamp(
            LegacyTerrainMath.remapSurface(oldSurface, profiles.baseline(), profiles.modified()),
            level.getMinY() + 1,
            level.getMaxY() - 1
        );
        for (int y = Math.min(oldSurface, target) + 1; y <= Math.max(oldSurface, target); y++) {
            column.setBlock(
                y,
                y <= target ? generatorSettings().value().defaultBlock()
                    : (y < getSeaLevel() ? generatorSettings().value().defaultFluid() : Blocks.AIR.defaultBlockState())
            );
        }
        return column;
    }

    private static String id(Holder<Biome> biome) {
        // Throws if the holder carries no registry key.
        return biome.unwrapKey().orElseThrow().identifier().toString();
    }
}
