/*
 * Wires the Crystevia dimension into the server: it registers the chunk generator codec, and just
 * before a server starts it checks that the Crystevia biome exists and, if so, binds the world
 * feature once. Binding first verifies every dependency (construct entity types, functional
 * blocks, ores and both crystal merchant types). It then hands the natural-terrain block set to
 * the pending bridge to get an admission, builds spawn factories for the merchants, and passes all
 * of it to CrysteviaWorldFeature.bind. The static installed flag is the shared state that limits
 * binding to once per class load.
 */
package hu.belnevik.aoa.crystevia;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaDeeplandsTraders;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.dimension.AoaDeeplandsRealm;
import hu.belnevik.structureauthority.AoaCrysteviaSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.registries.RegistryObject;

/** Original-only authorized Crystevia realm registration and binding. */
public final class AoaCrysteviaRealm {
    /**
     * Registers the generator's codec under the name "crystevia" in the deeplands generator
     * register, so dimension data can name this generator type.
     */
    public static final RegistryObject<MapCodec<CrysteviaChunkGenerator>> TYPE =
            AoaDeeplandsRealm.GENERATORS.register("crystevia", () -> CrysteviaChunkGenerator.CODEC);
    /**
     * Set only after a bind completes, so a bind that throws leaves it false and a later server
     * start tries again.
     */
    private static boolean installed;

    public static void register() {
        ServerAboutToStartEvent.BUS.addListener(event -> {
            RegistryAccess.Frozen access = event.getServer().registryAccess();
            // Worlds whose biome registry has no Crystevia entry skip the whole setup, including
            // the plant readiness check.
            if (access.lookupOrThrow(Registries.BIOME)
                    .get(ResourceKey.create(Registries.BIOME, AoaLegacy.id("crystevia"))).isEmpty()) return;
            CrysteviaPlants.requireReady(access);
            // Checked here so a second server start in the same process does not hit the
            // duplicate-binding exception.
            if (!installed) {
                bindApprovedProfile(AoaCrysteviaSource::matchesDeclaredProfile);
            }
        });
    }

    public static Map<String, EntityType<?>> genuineSpecies() {
        Map<String, EntityType<?>> result = new LinkedHashMap<>();
        for (CrysteviaBiome.Spawn spawn : CrysteviaBiome.SPAWNS) {
            Identifier id = AoaLegacy.id(spawn.id());
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                throw new IllegalStateException("Missing genuine Crystevia construct " + id);
            }
            EntityType<?> value = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            // The reverse lookup must give back the same id, which rejects a value that the
            // registry returned for this id but holds under a different key.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(value).equals(id))
                throw new IllegalStateException("Construct entity alias refused");
            result.put(spawn.id(), value);
        }
        return Collections.unmodifiableMap(result);
    }

    public static synchronized void bindApprovedProfile(
            CrysteviaPendingBridge.ApprovedProfile profile) {
        if (installed) {
            throw new IllegalStateException("Duplicate genuine Crystevia binding");
        }
        Objects.requireNonNull(profile);
        // Runs before install, so a missing dependency throws before the bridge receives anything.
        requireDependencies();
        CrysteviaWorldFeature.Admission admission = CrysteviaPendingBridge.install(profile, naturalTerrain());
        Map<String, CrysteviaWorldFeature.ActorFactory> actors = new LinkedHashMap<>();
        for (AoaDeeplandsTraders.Kind kind : List.of(
                AoaDeeplandsTraders.Kind.CRYSTAL_LOTTOMAN,
                AoaDeeplandsTraders.Kind.CRYSTAL_TRADER)) {
            // Each merchant factory ignores position and facing and only creates a fresh entity
            // with the STRUCTURE spawn reason; a null result throws instead of being placed.
            actors.put("aoa3:" + kind.id, (level, pos, facing) -> java.util.Objects.requireNonNull(
                    AoaDeeplandsTraders.TYPES.get(kind).get()
                            .create(level, EntitySpawnReason.STRUCTURE)));
        }
        CrysteviaWorldFeature.bind(
                new CrysteviaWorldFeature.Bindings(CrysteviaPalette.resolve(), actors,
                        AoaCrysteviaRealm::requireDependencies, admission),
                CrysteviaDecoration.Settings.originalDefaults());
        installed = true;
    }

    private static void requireDependencies() {
        genuineSpecies();
        CrysteviaFunctionalBlocks.requireReady();
        CrysteviaOres.requireReady();
        for (AoaDeeplandsTraders.Kind kind : List.of(
                AoaDeeplandsTraders.Kind.CRYSTAL_LOTTOMAN,
                AoaDeeplandsTraders.Kind.CRYSTAL_TRADER)) {
            if (!AoaDeeplandsTraders.TYPES.get(kind).isPresent()) {
                throw new IllegalStateException("Actual original Crystevia merchant absent");
            }
        }
    }

    public static Set<Block> naturalTerrain() {
        Set<Block> result = new LinkedHashSet<>();
        result.add(Blocks.STONE);
        result.add(Blocks.WATER);
        CrysteviaOres.ORES.values().forEach(block -> result.add(block.get()));
        CrysteviaPlants.PLANTS.values().forEach(block -> result.add(block.get()));
        result.addAll(List.of(
                Blocks.STAINED_GLASS.blue(), Blocks.STAINED_GLASS.lime(),
                Blocks.STAINED_GLASS.purple(), Blocks.STAINED_GLASS.red(),
                Blocks.STAINED_GLASS.white(), Blocks.STAINED_GLASS.yellow()));
        // Stone, water and the six glass colours give 8 blocks, so the ores and plants together
        // must add exactly 12 distinct blocks; because the set drops duplicates, a block shared
        // between them also trips this check.
        if (result.size() != 20) {
            throw new IllegalStateException("Original explicit20-block natural terrain contract changed");
        }
        return Collections.unmodifiableSet(result);
    }

    public static boolean installed() {
        return installed;
    }

    private AoaCrysteviaRealm() {}
}
