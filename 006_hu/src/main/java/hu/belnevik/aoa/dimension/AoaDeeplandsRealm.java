/*
 * Registers the Deeplands chunk generator codec under the "aoa3" namespace. When a server is about
 * to start with the deeplands biome present, it checks that every dependent registry binding is
 * ready, then hands the realm's palette, natural terrain set, trader factory and readiness checks
 * to DeeplandsWorldFeature. Plant supports are rebound on every start, but the profile is
 * installed only once, because bindApprovedProfile refuses a second call through the static
 * installed flag. genuineSpecies and naturalTerrain read registry objects, so they only succeed
 * after registration has finished.
 */
package hu.belnevik.aoa.dimension;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaDeeplandsTraders;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.deeplands.DeeplandsBiome;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;
import hu.belnevik.aoa.deeplands.DeeplandsDecoration;
import hu.belnevik.aoa.deeplands.DeeplandsKrorRitual;
import hu.belnevik.aoa.deeplands.DeeplandsLootBlocks;
import hu.belnevik.aoa.deeplands.DeeplandsMaterials;
import hu.belnevik.aoa.deeplands.DeeplandsPalette;
import hu.belnevik.aoa.deeplands.DeeplandsPendingBridge;
import hu.belnevik.aoa.deeplands.DeeplandsPlants;
import hu.belnevik.aoa.deeplands.DeeplandsWorldFeature;
import hu.belnevik.structureauthority.AoaDeeplandsSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AoaDeeplandsRealm {
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "aoa3");
    public static final RegistryObject<MapCodec<DeeplandsChunkGenerator>> TYPE =
            GENERATORS.register("deeplands", () -> DeeplandsChunkGenerator.CODEC);
    /**
     * Set only after every step of bindApprovedProfile succeeds, so a throw partway leaves it
     * false and the next server start calls the binding again.
     */
    private static boolean installed;

    public static void register(FMLJavaModLoadingContext context) {
        GENERATORS.register(context.getModBusGroup());
        ServerAboutToStartEvent.BUS.addListener(event -> {
            var lookup = event.getServer().registryAccess();
            // Worlds without the deeplands biome skip all binding; lookupOrThrow fails only if the
            // biome registry itself is absent.
            if (lookup.lookupOrThrow(Registries.BIOME).get(ResourceKey.create(
                    Registries.BIOME, AoaLegacy.id("deeplands"))).isEmpty()) return;
            DeeplandsMaterials.bindPlantSupports(lookup);
            // The flag check keeps repeated server starts in one process from reaching the
            // duplicate-binding exception.
            if (!installed) bindApprovedProfile(AoaDeeplandsSource::matchesDeclaredProfile);
        });
    }

    /**
     * Resolves every DeeplandsBiome spawn entry to its registered entity type, keyed by the
     * spawn's raw id and kept in spawn order. It throws on the first id that is missing or
     * resolves under another key, so callers below also use it purely as a readiness check and
     * ignore the map.
     */
    public static Map<String, EntityType<?>> genuineSpecies() {
        var out = new LinkedHashMap<String, EntityType<?>>();
        for (var spawn : DeeplandsBiome.SPAWNS) {
            var id = AoaLegacy.id(spawn.id());
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                throw new IllegalStateException("Original Deeplands species missing: " + id);
            }
            var type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            // A reverse lookup that disagrees with the requested id means the registry answered
            // with a different entry, so aliases are rejected.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).equals(id)) {
                throw new IllegalStateException("Deeplands species alias refused");
            }
            out.put(spawn.id(), type);
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * Synchronized together with the installed check so two concurrent callers cannot both get
     * past it.
     */
    public static synchronized void bindApprovedProfile(
            DeeplandsPendingBridge.ApprovedProfile profile
    ) {
        if (installed) throw new IllegalStateException("Duplicate exact Deeplands realm binding");
        Objects.requireNonNull(profile);
        // Each requirement throws if its binding is not ready, so nothing is installed unless all
        // of them pass.
        genuineSpecies();
        DeeplandsBlocks.requireShikBinding();
        DeeplandsLootBlocks.requireTrapBindings();
        DeeplandsPlants.requireReady();
        DeeplandsKrorRitual.requireReady();
        var palette = DeeplandsPalette.resolve();
        var admission = DeeplandsPendingBridge.install(profile, naturalTerrain());
        // Only the rocky lottoman has an actor factory; the created trader is null-checked so a
        // failed create throws instead of silently placing nothing.
        var actors = java.util.Map.<String, DeeplandsWorldFeature.ActorFactory>of(
                "aoa3:rocky_lottoman",
                (level, pos, random) -> Objects.requireNonNull((AoaDeeplandsTraders.Trader) AoaDeeplandsTraders.TYPES
                        .get(AoaDeeplandsTraders.Kind.ROCKY_LOTTOMAN)
                        .get().create(level, EntitySpawnReason.STRUCTURE)));
        DeeplandsWorldFeature.bind(new DeeplandsWorldFeature.Bindings(
                palette, actors, () -> {
                    genuineSpecies();
                    DeeplandsBlocks.requireShikBinding();
                    DeeplandsLootBlocks.requireTrapBindings();
                    DeeplandsPlants.requireReady();
                    DeeplandsKrorRitual.requireReady();
                }, admission), DeeplandsDecoration.Settings.originalDefaults());
        installed = true;
    }

    /**
     * Set.of throws IllegalArgumentException if two of these registry objects resolve to the same
     * block, and each get() needs block registration to have completed.
     */
    public static Set<Block> naturalTerrain() {
        return Set.of(DeeplandsBlocks.DEEPLANDS_STONE.get(),
                DeeplandsBlocks.DIMENSIONAL_FABRIC.get(),
                DeeplandsBlocks.DEEP_CRYSTAL.get(),
                DeeplandsLootBlocks.CHARGED_RUNIUM_ORE.get(),
                DeeplandsLootBlocks.DEEP_CASE.get(),
                DeeplandsLootBlocks.TRAP_EXPLOSION.get(),
                DeeplandsLootBlocks.TRAP_LAVA.get(),
                DeeplandsLootBlocks.TRAP_NIPPER.get(),
                DeeplandsPlants.DEEP_GRASS.get(),
                DeeplandsPlants.DEEP_BLOOMS.get(),
                Blocks.WATER,
                Blocks.BONE_BLOCK,
                Blocks.BROWN_MUSHROOM_BLOCK,
                Blocks.MUSHROOM_STEM);
    }

    public static boolean installed() { return installed; }

    private AoaDeeplandsRealm() {}
}
