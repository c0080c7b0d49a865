/*
 * Decides, failing closed, whether the live Creeponia level matches the audited one: generator
 * returns true only when every check passes, and false on the first mismatch or any exception. It
 * first compares the level's dimension, generator class, height figures and single biome against
 * fixed values. It then reads the bundled audited catalog, checks its digest against the given
 * Catalog, and uses the catalog's review block to pin producer class files and layout files
 * through producerPins. Datapack resources are read by pinnedJson and hashed before parsing, then
 * decoded and re-encoded with the live registry codecs so they can be compared with the live
 * generator, feature, placed feature, biome and dimension type as encoded JSON.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.fml.ModList;

/** Fail-closed identity gate for the AoA Creeponia source. */
public final class AoaCreeponiaSource {
    static final String DIMENSION = "aoa3:creeponia";
    private static final String GENERATOR =
            "hu.belnevik.aoa.lane3.creeponia.CreeponiaChunkGenerator";
    private static final String FEATURE = "aoa3:creeponia_original_population";
    private static final String FEATURE_CLASS =
            "hu.belnevik.aoa.lane3.creeponia.CreeponiaPopulation";
    private static final String DIMENSION_JSON = "aoa3:dimension/creeponia.json";
    private static final String TYPE_JSON = "aoa3:dimension_type/creeponia.json";
    private static final String BIOME_JSON = "aoa3:worldgen/biome/creeponia.json";
    private static final String FEATURE_JSON =
            "aoa3:worldgen/feature/creeponia_original_population.json";
    private static final String PLACED_JSON =
            "aoa3:worldgen/placed_feature/creeponia_original_population.json";
    private static final String LAYOUT_PATH = "assets/aoa3/lane3-layouts/creeponia/";
    /**
     * Every id here must have a digest in the catalog's resources object and must load through
     * pinnedJson, or the gate fails.
     */
    private static final List<String> REQUIRED_RESOURCES = List.of(DIMENSION_JSON, TYPE_JSON,
            BIOME_JSON, FEATURE_JSON, PLACED_JSON);
    /**
     * Holds ten paths: four named layouts plus CreepTree1 to CreepTree6. It must equal the keys of
     * class_path_layouts exactly.
     */
    private static final Set<String> ACTIVE_LAYOUTS = layouts();
    private static final String LANE = "hu/belnevik/aoa/lane3/";
    private static final Set<String> REQUIRED_PRODUCERS = Set.of(
            "Lane3ChunkGenerator", "Lane3ChunkGenerator$SeededTerrain", "Lane3ChunkGenerator$Terrain",
            "Lane3OreVeins", "Lane3OreVeins$Vein", "RealmCaves", "SurfaceRealmTerrain",
            "Lane3StructureGeometry", "Lane3StructureGeometry$Cell", "Lane3StructureGeometry$Rule",
            "Lane3TerrainBlocks", "Lane3GrassBlock", "Lane3LegacyLog", "Lane3OreBlock",
            "Lane3PlantBlock", "creeponia/CreeponiaChunkGenerator", "creeponia/CreeponiaSource",
            "creeponia/CreeponiaIntegration", "creeponia/CreeponiaBlocks"
                    , "creeponia/CreeponiaBlocks$1", "creeponia/CreeponiaBlocks$2", "creeponia/CreeponiaPopulation",
            "creeponia/CreeponiaPopulation$1", "creeponia/CreeponiaPopulation$Actor",
            "creeponia/CreeponiaPopulation$Bound", "creeponia/CreeponiaPopulation$Layout",
            "creeponia/CreeponiaPopulation$Planned", "creeponia/CreeponiaTree",
            "creeponia/CreepSapling", "creeponia/CreepAltar", "creeponia/CreepAltar$Ritual",
            "creeponia/CreeponiaTraders", "creeponia/CreeponiaTraders$Kind",
            "creeponia/CreeponiaTraders$Trader", "creeponia/CreeponiaTraders$Trader$1",
            "creeponia/CreeponiaCombat", "creeponia/CreeponiaCombat$Species",
            "creeponia/CreeponiaCombat$Shot", "creeponia/CreeponiaCreeper",
            "creeponia/CreeponiaCreeper$1", "creeponia/CreeponiaCreeper$Swell", "creeponia/CreepBoss",
            "creeponia/CreepCow", "creeponia/Creepird", "creeponia/CreepirdSource");
    /**
     * Maps each name to its class-file path inside the mod, so "creeponia/CreepAltar$Ritual"
     * becomes "hu/belnevik/aoa/lane3/creeponia/CreepAltar$Ritual.class". The resulting set must equal
     * the producer_classes keys exactly, so an added or missing class fails.
     */
    private static final Set<String> PRODUCER_PATHS = REQUIRED_PRODUCERS.stream()
            .map(class_ -> LANE + class_ + ".class").collect(Collectors.toUnmodifiableSet());

    private AoaCreeponiaSource() {
    }

    public static boolean generator(ServerLevel level, Catalog catalog) {
        // The dimension is checked first and the catalog's own verification second, so a wrong
        // level or an unverified catalog is rejected before any file is read.
        if (!level.dimension().identifier().toString().equals(DIMENSION) || !catalog.verified()) {
            return false;
        }
        var generator = level.getChunkSource().getGenerator();
        // The height figures must agree with each other: a minimum Y of 0 with height 256 gives a
        // maximum Y of 255, and generator depth and logical height must also be 256.
        if (!generator.getClass().getName().equals(GENERATOR)
                || generator.getBiomeSource().getClass() != FixedBiomeSource.class
                || generator.getMinY() != 0 || generator.getGenDepth() != 256
                || generator.getSeaLevel() != 0 || generator.getSpawnHeight(level) != 64
                || level.getMinY() != 0 || level.getHeight() != 256
                || level.getMaxY() != 255 || level.dimensionType().logicalHeight() != 256) {
            return false;
        }
        var biomes = generator.getBiomeSource().possibleBiomes();
        if (biomes.size() != 1) {
            return false;
        }
        var biome = biomes.iterator().next();
        // An unregistered biome maps to "", which never equals the dimension id, so only a
        // registered biome keyed exactly as the dimension passes.
        if (!biome.unwrapKey().map(key -> key.identifier().toString()).orElse("")
                .equals(DIMENSION)) {
            return false;
        }
        try (var stream =
                     AoaCreeponiaSource.class.getResourceAsStream("/authority/audited-catalog.json")) {
            if (stream == null) {
                return false;
            }
            var root = JsonParser.parseReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            // The digest is taken over Gson's compact re-serialization of the parsed tree rather
            // than the raw file bytes, so whitespace changes do not alter it but changes to key
            // order or values do.
            if (!Catalog.sha(root.toString().getBytes(StandardCharsets.UTF_8)).equals(catalog.hash)) {
                return false;
            }
            var review = root.getAsJsonObject("aoa_creeponia_review");
            // A missing schema, dimension or flag key makes get return null, which throws, and the
            // catch below turns that into false.
            if (review == null
                    || !review.get("schema").getAsString()
                    .equals("hexxit.reviewed-original-creeponia/1")
                    || !review.get("dimension").getAsString().equals(DIMENSION)
                    || !review.get("producer_source_reviewed").getAsBoolean()
                    || !producerPins(generator.getClass(), review)) {
                return false;
            }
            var resources = root.getAsJsonObject("resources");
            if (resources == null) {
                return false;
            }
            var live = new HashMap<String, JsonElement>();
            // Stops at the first resource whose pin is absent, which is missing from the resource
            // manager, or whose bytes do not match, so live ends up holding all five parsed trees
            // or none are used.
            for (var id : REQUIRED_RESOURCES) {
                var json = pinnedJson(level, resources, id);
                if (json == null) {
                    return false;
                }
                live.put(id, json);
            }
            var dimension = live.get(DIMENSION_JSON).getAsJsonObject();
            var dimensionGenerator = dimension.getAsJsonObject("generator");
            if (!dimension.get("type").getAsString().equals(DIMENSION)
                    || !dimensionGenerator.get("type").getAsString().equals(DIMENSION)) {
                return false;
            }
            var ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            // Decoding the pinned generator JSON and re-encoding both it and the running generator
            // compares them by codec output, so only fields the codec serializes take part in the
            // check.
            var decoded = ChunkGenerator.CODEC.parse(ops, dimensionGenerator).getOrThrow();
            if (decoded.getClass() != generator.getClass()
                    || (!ChunkGenerator.CODEC.encodeStart(ops, decoded).getOrThrow()
                    .equals(ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow()))) {
                return false;
            }
            var settings = generator.getBiomeGenerationSettings(biome);
            // Both conditions must hold: there are no carvers, and there are exactly eleven
            // decoration steps, which the loop below indexes from 0 to 10.
            if (settings.getCarvers().iterator().hasNext() || settings.features().size() != 11) {
                return false;
            }
            for (int step = 0; step < 11; step++) {
                var entries = settings.features().get(step).stream()
                        .map(entry -> entry.unwrapKey()
                                .map(key -> key.identifier().toString()).orElse("<inline>"))
                        .toList();
                // Every step before the last must be empty, and step 10 must hold exactly the one
                // keyed feature. An inline entry maps to "<inline>" and therefore fails. For
                // example, any entry at step 3 rejects the level.
                if (!entries.equals(step == 10 ? List.of(FEATURE) : List.of())) {
                    return false;
                }
            }
            // The loop has already proven that step 10 holds exactly one entry, so findFirst
            // cannot be empty here.
            var placed = settings.features().get(10).stream().findFirst().orElseThrow().value();
            var configured = placed.feature();
            var liveFeature = Feature.DIRECT_CODEC.parse(ops, live.get(FEATURE_JSON)).getOrThrow();
            var livePlaced =
                    PlacedFeature.DIRECT_CODEC.parse(ops, live.get(PLACED_JSON)).getOrThrow();
            // The configured feature must carry the expected key, be an instance of the expected
            // class, and encode identically to the pinned feature JSON. The placed feature must
            // likewise encode identically to the pinned placed-feature JSON.
            if (!configured.unwrapKey().map(key -> key.identifier().toString()).orElse("")
                    .equals(FEATURE)
                    || !configured.value().getClass().getName().equals(FEATURE_CLASS)
                    || !(Feature.DIRECT_CODEC.encodeStart(ops, configured.value()).getOrThrow()
                    .equals(Feature.DIRECT_CODEC.encodeStart(ops, liveFeature).getOrThrow()))
                    || !(PlacedFeature.DIRECT_CODEC.encodeStart(ops, placed).getOrThrow()
                    .equals(PlacedFeature.DIRECT_CODEC.encodeStart(ops, livePlaced).getOrThrow()))) {
                return false;
            }
            var liveBiome = Biome.DIRECT_CODEC.parse(ops, live.get(BIOME_JSON)).getOrThrow();
            if (!(Biome.DIRECT_CODEC.encodeStart(ops, liveBiome).getOrThrow()
                    .equals(Biome.DIRECT_CODEC.encodeStart(ops, biome.value()).getOrThrow()))) {
                return false;
            }
            var liveType =
                    DimensionType.DIRECT_CODEC.parse(ops, live.get(TYPE_JSON)).getOrThrow();
            // This is the last check. It compares the pinned dimension type with the level's own
            // type by encoded form, and its result is the gate's answer.
            return DimensionType.DIRECT_CODEC.encodeStart(ops, liveType).getOrThrow()
                    .equals(DimensionType.DIRECT_CODEC.encodeStart(ops, level.dimensionType())
                            .getOrThrow());
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Reads and compares the exact resource bytes before any codec can touch them. */
    private static JsonElement pinnedJson(ServerLevel level, JsonObject pins, String id) throws Exception {
        // Returns null when the id has no pin, when the resource is absent, or when the digest of
        // its raw bytes differs from the pinned value. Only bytes that match are parsed. I/O and
        // parse errors propagate to the caller's catch.
        if (!pins.has(id)) {
            return null;
        }
        var resource = level.getServer().getResourceManager().getResource(Identifier.parse(id));
        if (resource.isEmpty()) {
            return null;
        }
        try (var stream = resource.orElseThrow().open()) {
            var bytes = stream.readAllBytes();
            return Catalog.sha(bytes).equals(pins.get(id).getAsString())
                    ? JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))
                    : null;
        }
    }

    /** Pins the producer class files and active layout files loaded at runtime. */
    private static boolean producerPins(Class<?> generator, JsonObject review) throws Exception {
        var classes = review.getAsJsonObject("producer_classes");
        var paths = review.getAsJsonObject("class_path_layouts");
        // The key sets must match the expected sets exactly before any file is hashed, so the
        // catalog cannot skip a producer or a layout.
        if (classes == null || paths == null || !classes.keySet().equals(PRODUCER_PATHS)
                || !paths.keySet().equals(ACTIVE_LAYOUTS)) {
            return false;
        }
        var mod = ModList.getModFileById("aoa3").getFile();
        for (var entry : classes.entrySet()) {
            var resource = mod.findResource(entry.getKey());
            // Each class file is read from the aoa3 mod file itself. A path that is not a regular
            // file, or whose digest differs from the one the catalog lists, fails the check.
            if (!Files.isRegularFile(resource)
                    || !Catalog.sha(Files.readAllBytes(resource))
                    .equals(entry.getValue().getAsString())) {
                return false;
            }
        }
        for (var entry : paths.entrySet()) {
            var file = mod.findResource(entry.getKey());
            var expected = entry.getValue().getAsString();
            if (!Files.isRegularFile(file)
                    || !Catalog.sha(Files.readAllBytes(file)).equals(expected)) {
                return false;
            }
            // Each layout is hashed a second time as the generator's class loader resolves it.
            // Both the mod-file copy and the copy reachable at runtime must match the same digest,
            // so a different file earlier on the class path also fails.
            try (var live = generator.getResourceAsStream("/" + entry.getKey())) {
                if (live == null || !Catalog.sha(live.readAllBytes()).equals(expected)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the active layout paths. For example, index 3 yields
     * "assets/aoa3/lane3-layouts/creeponia/CreepTree3.json". It runs during static initialization,
     * which works because LAYOUT_PATH is a compile-time constant.
     */
    private static Set<String> layouts() {
        var ids = new ArrayList<String>(List.of("CreeperHQ", "CreeponiaBank",
                "CreeponianLottoStand", "ExplosivesTower"));
        for (int index = 1; index <= 6; index++) {
            ids.add("CreepTree" + index);
        }
        return ids.stream().map(id -> LAYOUT_PATH + id + ".json")
                .collect(Collectors.toUnmodifiableSet());
    }
}
