/*
 * Connects the legacy generator to TerraBlender only when that mod is loaded. Every reference to
 * its classes sits inside TerraAccess and is reached only behind a ModList check. At server start,
 * each legacy generator's wrapped multi-noise parameter list is initialized for its region type.
 * The region biomes are added as deferred possible biomes on both the wrapped and legacy sources,
 * and feature steps are refreshed. During generation, forChunk gives each chunk resolver a clone
 * of an initialized multi-noise source.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.ModList;

import terrablender.api.RegionType;
import terrablender.api.Regions;
import terrablender.mixin.MultiNoiseBiomeSourceAccess;
import terrablender.util.LevelUtils;
import terrablender.worldgen.IExtendedBiomeSource;
import terrablender.worldgen.IExtendedMultiNoiseBiomeSource;
import terrablender.worldgen.IExtendedParameterList;

public final class LegacyTerraBlenderCompat {
    public static void register() {
        if (ModList.isLoaded("terrablender")) {
            // The listener is registered only when TerraBlender is present, so otherwise
            // initialize never runs and forChunk returns its input unchanged.
            ServerAboutToStartEvent.BUS.addListener((byte) -127, event ->
                TerraAccess.initialize(event.getServer())
            );
        }
    }

    public static BiomeSource forChunk(BiomeSource source) {
        return ModList.isLoaded("terrablender") ? TerraAccess.cloneForChunk(source) : source;
    }

    private static final class TerraAccess {
        static void initialize(MinecraftServer server) {
            RegistryAccess.Frozen registries = server.registryAccess();
            Registry<LevelStem> stems = registries.lookupOrThrow(Registries.LEVEL_STEM);
            Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
            long seed = server.getWorldGenSettings().options().seed();
            // Membership is by identity, so a generator instance shared by several level stems is
            // initialized once.
            Set<ChunkGenerator> initialized = Collections.newSetFromMap(new IdentityHashMap<>());
            for (var entry : stems.entrySet()) {
                LevelStem stem = entry.getValue();
                if (!(stem.generator() instanceof LegacyFrozenTerrainGenerator)
                    || !(stem.generator().getBiomeSource() instanceof LegacyIcyBiomeSource legacySource)
                    || !initialized.add(stem.generator())) {
                    continue;
                }

                RegionType regionType = LevelUtils.getRegionTypeForDimension(stem.type());
                // Dimensions with no TerraBlender region type, or whose wrapped source is not
                // multi-noise, are left alone.
                if (regionType == null
                    || !(legacySource.source instanceof MultiNoiseBiomeSource multiNoiseSource)) {
                    continue;
                }

                IExtendedParameterList<Holder<Biome>> parameters =
                    (IExtendedParameterList<Holder<Biome>>) parameters(multiNoiseSource);
                parameters.initializeForTerraBlender(registries, regionType, seed);
                // A parameter list that is still uninitialized aborts server start, naming the
                // stem, rather than letting generation continue with it.
                if (!parameters.isInitialized()) {
                    throw new IllegalStateException(
                        "TerraBlender inner graph was not initialized for " + entry.getKey()
                    );
                }

                // Collects the biomes the regions add that exist in the registry; keys missing
                // from the registry are dropped.
                ArrayList<Holder<Biome>> deferred = new ArrayList<>();
                Regions.get(regionType).forEach(region -> region.addBiomes(biomes, pair -> {
                    if (biomes.containsKey(pair.getSecond())) {
                        deferred.add(biomes.getOrThrow(pair.getSecond()));
                    }
                }));
                ((IExtendedBiomeSource) multiNoiseSource).appendDeferredBiomesList(deferred);

                ((IExtendedBiomeSource) (Object) legacySource)
                    .appendDeferredBiomesList(new ArrayList<>(multiNoiseSource.possibleBiomes()));
                // This runs after the biome lists change, so per-step features are recomputed with
                // the added biomes included.
                stem.generator().refreshFeaturesPerStep();
            }
        }

        private static Climate.ParameterList<Holder<Biome>> parameters(MultiNoiseBiomeSource source) {
            // The source holds either a direct parameter list or a holder of a preset, and both
            // cases map to a ParameterList.
            return ((MultiNoiseBiomeSourceAccess) source).getParameters()
                .map(list -> list, holder -> holder.value().parameters());
        }

        /**
         * Returns the input unchanged unless it is a multi-noise source with an initialized
         * parameter list. Otherwise it returns a clone whose parameter list is itself cloned and
         * has recreateUniqueness called on it.
         */
        static BiomeSource cloneForChunk(BiomeSource sourceNode) {
            if (!(sourceNode instanceof MultiNoiseBiomeSource source)) {
                return sourceNode;
            }
            if (!((IExtendedParameterList<Holder<Biome>>) parameters(source)).isInitialized()) {
                return sourceNode;
            }
            MultiNoiseBiomeSource clone = ((IExtendedMultiNoiseBiomeSource) source).clone();
            var parameters = ((IExtendedParameterList<Holder<Biome>>) parameters(clone)).clone();
            ((IExtendedParameterList<?>) parameters).recreateUniqueness();
            ((MultiNoiseBiomeSourceAccess) clone).setParameters(Either.left(parameters));
            return clone;
        }
    }

    private LegacyTerraBlenderCompat() {
    }
}
