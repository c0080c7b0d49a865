/*
 * Decides whether the "aoa3:barathos" level runs the expected generator and matches a hashed,
 * audited catalog. generator() first checks live state: generator class, heights with sea level
 * 63, and a single fixed biome. It then requires the catalog's serialized digest to equal
 * catalog.hash. producerPins hashes lane4 class files and structure layout files.
 * readPinnedResource hashes and parses data pack files. The pinned dimension, generator, biome
 * features and dimension type are then compared with the live objects through codec encodings.
 * canonicalBiomeFeatures trims trailing empty feature steps before the biome comparison.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

public final class AoaBarathosSource {
    /**
     * Package-visible, unlike the other constants.
     */
    static final String DIMENSION = "aoa3:barathos";
    private static final String GENERATOR = "hu.belnevik.aoa.lane4.barathos.BarathosGenerator";
    private static final String ORES = "aoa3:lane4_barathos_ores";
    private static final String DIMENSION_RESOURCE = "aoa3:dimension/barathos.json";
    private static final String TYPE_RESOURCE = "aoa3:dimension_type/barathos.json";
    private static final String BIOME_RESOURCE = "aoa3:worldgen/biome/barathos.json";
    /**
     * LANE prefixes producer class paths inside the aoa3 jar; LAYOUTS prefixes the structure
     * layout JSON paths.
     */
    private static final String LANE = "hu/belnevik/aoa/lane4/";
    private static final String LAYOUTS = "aoa3/lane4/barathos/";
    /**
     * Full resource identifiers. The sapphire and biome-modifier entries are only hashed; just the
     * first three are parsed and compared.
     */
    private static final List<String> REQUIRED_RESOURCES = List.of(DIMENSION_RESOURCE,
            TYPE_RESOURCE, BIOME_RESOURCE,
            "aoa3:worldgen/feature/lane4_barathos_ores.json",
            "aoa3:worldgen/placed_feature/lane4_barathos_ores.json",
            "aoa3:worldgen/feature/lane4_sapphire.json",
            "aoa3:worldgen/placed_feature/lane4_sapphire.json",
            "aoa3:forge/biome_modifier/lane4_sapphire.json");
    /**
     * Roots relative to LANE. Each must appear as an exact ".class" key. Nested classes of a root,
     * named with "$", are also allowed.
     */
    private static final List<String> PRODUCER_ROOTS = List.of("AoaSurfaceTerrain",
            "LaneBlocks", "LaneFreshPopulation", "LaneOreDecoration", "LaneTerrainGenerator",
            "RealmCaves", "barathos/BarathosAccess", "barathos/BarathosGenerator",
            "barathos/BarathosLandmarks", "barathos/BarathosProofBootstrap",
            "barathos/BarathosRegistration", "barathos/BarathosRocks",
            "barathos/BarathosSapphire", "barathos/BarathosStructures");
    /**
     * Built once at class initialisation; the catalog's class_path_layouts keys must equal this
     * set exactly.
     */
    private static final Set<String> ACTIVE_LAYOUTS = layouts();

    public static boolean generator(ServerLevel level, Catalog catalog) {
        if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
        if (!catalog.verified()) return false;
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Same bounds as the Abyss profile except sea level, which must be 63.
        if (!generator.getClass().getName().equals(GENERATOR)
                || generator.getBiomeSource().getClass() != FixedBiomeSource.class
                || generator.getMinY() != 0 || generator.getGenDepth() != 256
                || generator.getSeaLevel() != 63 || level.getMinY() != 0
                || level.getHeight() != 256 || level.getMaxY() != 255
                || level.dimensionType().logicalHeight() != 256) return false;
        Set<Holder<Biome>> biomes = generator.getBiomeSource().possibleBiomes();
        if (biomes.size() != 1) return false;
        Holder<Biome> biome = biomes.iterator().next();
        if (!biome.unwrapKey().map(key -> key.identifier().toString()).orElse("")
                .equals(DIMENSION)) return false;
        try (InputStream input = AoaBarathosSource.class
                .getResourceAsStream("/authority/audited-catalog.json")) {
            if (input == null) return false;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // The digest is taken over Gson's compact re-serialisation of the parsed tree, not the
            // raw file bytes. Whitespace changes alone therefore do not alter it, but any value or
            // key-order change does.
            if (!Catalog.sha(root.toString().getBytes(StandardCharsets.UTF_8))
                    .equals(catalog.hash)) return false;
            JsonObject review = root.getAsJsonObject("aoa_barathos_review");
            if (review == null
                    || !review.get("schema").getAsString()
                    .equals("hexxit.reviewed-original-barathos/1")
                    || !review.get("dimension").getAsString().equals(DIMENSION)
                    || !review.get("producer_source_reviewed").getAsBoolean())
                return false;
            if (!producerPins(generator.getClass(), review)) return false;
            JsonObject resources = root.getAsJsonObject("resources");
            JsonObject dimension = null;
            JsonObject dimensionType = null;
            JsonObject biomeJson = null;
            for (String id : REQUIRED_RESOURCES) {
                JsonElement element = readPinnedResource(level, resources, id);
                if (element == null) return false;
                if (id.equals(DIMENSION_RESOURCE)) dimension = element.getAsJsonObject();
                if (id.equals(TYPE_RESOURCE)) dimensionType = element.getAsJsonObject();
                if (id.equals(BIOME_RESOURCE)) biomeJson = element.getAsJsonObject();
            }
            // Both the dimension's "type" and its generator's "type" must equal the dimension id;
            // a missing member throws and becomes false.
            if (dimension == null || dimensionType == null || biomeJson == null
                    || !dimension.get("type").getAsString().equals(DIMENSION)
                    || !dimension.getAsJsonObject("generator").get("type").getAsString()
                    .equals(DIMENSION))
                return false;
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE,
                    level.registryAccess());
            // The generator decoded from the pinned dimension JSON must have the same runtime
            // class as the live one and encode identically.
            ChunkGenerator pinnedGenerator = ChunkGenerator.CODEC
                    .parse(ops, dimension.get("generator")).getOrThrow();
            if (pinnedGenerator.getClass() != generator.getClass()
                    || !ChunkGenerator.CODEC.encodeStart(ops, pinnedGenerator).getOrThrow()
                    .equals(ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow()))
                return false;

            // No carvers, exactly ten feature steps, and only the ore feature in step 6.
            BiomeGenerationSettings settings = generator.getBiomeGenerationSettings(biome);
            // Unkeyed features read as "<inline>" and never equal ORES.
            if (settings.getCarvers().iterator().hasNext()
                    || settings.features().size() != 10) return false;
            for (int step = 0; step < 10; step++) {
                List<String> keys = settings.features().get(step).stream().map(entry -> entry
                        .unwrapKey().map(key -> key.identifier().toString()).orElse("<inline>"))
                        .toList();
                if (!keys.equals(step == 6 ? List.of(ORES) : List.of()))
                    return false;
            }
            // Both encodings pass through canonicalBiomeFeatures, so trailing empty steps on
            // either side do not break equality. Every other encoded field must match exactly.
            Biome pinnedBiome = Biome.DIRECT_CODEC.parse(ops, biomeJson).getOrThrow();
            if (!canonicalBiomeFeatures(Biome.DIRECT_CODEC
                    .encodeStart(ops, pinnedBiome).getOrThrow()).equals(
                    canonicalBiomeFeatures(Biome.DIRECT_CODEC
                            .encodeStart(ops, biome.value()).getOrThrow())))
                return false;
            DimensionType pinnedType =
                    DimensionType.DIRECT_CODEC.parse(ops, dimensionType).getOrThrow();
            // The pinned and live dimension types are encoded with the same ops before comparison.
            return DimensionType.DIRECT_CODEC.encodeStart(ops, pinnedType).getOrThrow()
                    .equals(DimensionType.DIRECT_CODEC.encodeStart(ops, level.dimensionType())
                            .getOrThrow());
        } catch (Exception ignored) {
            // IO, parse, codec and null-access failures all become false.
            return false;
        }
    }

    /**
     * Pops empty arrays off the end of "features" and stops at the first tail that is non-empty or
     * not an array. For example, [[],["a"],[],[]] becomes [[],["a"]]. The encoded JSON is mutated
     * in place, and a missing "features" throws to the caller.
     */
    private static JsonObject canonicalBiomeFeatures(JsonElement biome) {
        JsonObject object = biome.getAsJsonObject();
        JsonArray features = object.getAsJsonArray("features");
        while (!features.isEmpty()) {
            int last = features.size() - 1;
            JsonElement tail = features.get(last);
            if (!tail.isJsonArray() || !tail.getAsJsonArray().isEmpty()) break;
            features.remove(last);
        }
        return object;
    }

    /**
     * Returns null for a missing catalog entry, an absent resource or a digest mismatch. Parse
     * errors and IO errors propagate instead.
     */
    private static JsonElement readPinnedResource(
            ServerLevel level, JsonObject resources, String id) throws Exception {
        if (resources == null || !resources.has(id)) return null;
        Optional<Resource> resource = level.getServer().getResourceManager().getResource(Identifier
                .parse(id));
        if (resource.isEmpty()) return null;
        try (InputStream stream = resource.orElseThrow().open()) {
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(resources.get(id).getAsString())) return null;
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static boolean producerPins(Class<?> generatorClass, JsonObject review)
            throws Exception {
        JsonObject producers = review.getAsJsonObject("producer_classes");
        JsonObject layouts = review.getAsJsonObject("class_path_layouts");
        // Layout keys must match ACTIVE_LAYOUTS with none extra or missing, and every root needs
        // its exact class entry.
        if (producers == null || layouts == null || !layouts.keySet().equals(ACTIVE_LAYOUTS)
                || PRODUCER_ROOTS.stream()
                .anyMatch(name -> !producers.has(LANE + name + ".class"))) return false;
        IModFile modFile = ModList.getModFileById("aoa3").getFile();
        for (Map.Entry<String, JsonElement> entry : producers.entrySet()) {
            String path = entry.getKey();
            // "&&" binds tighter than "||". A key passes if it equals a root's class path, or if
            // the text after the root is "$" plus letters, digits, "_" or "$" and ends in
            // ".class". For example, "barathos/BarathosGenerator$Codec.class" under LANE passes.
            if (!path.endsWith(".class") || PRODUCER_ROOTS.stream().noneMatch(name -> {
                String exact = LANE + name + ".class";
                String prefix = LANE + name + "$";
                return path.equals(exact) || path.startsWith(prefix)
                        && path.substring((LANE + name).length()).matches("\\$[A-Za-z0-9_$]+\\.class");
            })) return false;
            Path file = modFile.findResource(path);
            if (!Files.isRegularFile(file) || !Catalog.sha(Files.readAllBytes(file))
                    .equals(entry.getValue().getAsString())) return false;
        }
        // Each layout must hash to the same digest twice: once from the aoa3 mod file, and once as
        // the resource visible through the generator class's loader.
        for (Map.Entry<String, JsonElement> entry : layouts.entrySet()) {
            String path = entry.getKey();
            Path file = modFile.findResource(path);
            String expected = entry.getValue().getAsString();
            if (!Files.isRegularFile(file) || !Catalog.sha(Files.readAllBytes(file))
                    .equals(expected)) return false;
            try (InputStream stream = generatorClass.getResourceAsStream("/" + path)) {
                if (stream == null || !Catalog.sha(stream.readAllBytes()).equals(expected)) return false;
            }
        }
        return true;
    }

    /**
     * Four landmark layouts, four small rocks and eight rocks make sixteen paths. Set.copyOf
     * returns an unmodifiable set.
     */
    private static Set<String> layouts() {
        List<String> paths = new ArrayList<>();
        for (String structure : List.of("BaronessArena", "HiveNest", "BaronCastle", "BaronessHouse"))
            paths.add(LAYOUTS + "landmarks/" + structure + ".json");
        for (int index = 1; index <= 4; index++)
            paths.add(LAYOUTS + "authored-ambient-layouts/smallbaronrock" + index + ".json");
        for (int index = 1; index <= 8; index++)
            paths.add(LAYOUTS + "authored-ambient-layouts/baronrock" + index + ".json");
        return Set.copyOf(paths);
    }

    private AoaBarathosSource() {
    }
}
