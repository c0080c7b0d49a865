/*
 * Decides whether the "aoa3:abyss" level runs the expected generator setup and whether that setup
 * matches an audited catalog. matchesDeclaredProfile checks only live state: the generator class
 * name, its heights, the single fixed biome, the per-step feature layout, and a codec round trip
 * against inline generator JSON. generator() runs that profile after the catalog flag, then reads
 * /authority/audited-catalog.json from this class's classpath. It hashes producer class files
 * inside the aoa3 mod file and data pack resources from the server resource manager. Finally it
 * compares codec encodings of the audited biome and dimension type with the live ones.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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

public final class AoaAbyssSource {
    private static final String DIMENSION = "aoa3:abyss";
    /**
     * Matched by fully qualified name string rather than a class literal, so this class never
     * links against that type; a renamed or moved generator fails the check.
     */
    private static final String GENERATOR = "hu.belnevik.aoa.lane2.abyss.AbyssChunkGenerator";
    private static final String DECORATION = "aoa3:abyss_original_decoration";
    /**
     * Paths within the aoa3 namespace; generator() prefixes each with "aoa3:" to form both the
     * resource-manager identifier and the key looked up in the catalog's "resources" object.
     */
    private static final List<String> REQUIRED_RESOURCES = List.of(
            "dimension/abyss.json",
            "dimension_type/abyss.json",
            "worldgen/biome/abyss.json",
            "worldgen/feature/abyss_original_decoration.json",
            "worldgen/placed_feature/abyss_original_decoration.json");
    private static final String PRODUCER_PREFIX = "hu/belnevik/aoa/lane2/abyss/";
    /**
     * Each name becomes a jar path such as "hu/belnevik/aoa/lane2/abyss/AbyssTerrain.class". These are
     * the keys producer_classes must contain; extra keys are accepted only if they keep the prefix
     * and suffix.
     */
    private static final List<String> REQUIRED_CLASSES = List.of(
            "AbyssChunkGenerator", "AbyssCaves", "AbyssTerrain", "AbyssRealm",
            "AbyssWorldFeature", "AbyssReplay", "AbyssUnit",
            "AbyssStructurePlans", "AbyssTrees",
            "AbyssPalette").stream().map(name -> PRODUCER_PREFIX + name + ".class").toList();

    /** True only if the level uses the expected Abyss generator, heights, biome and feature layout. */
    public static boolean matchesDeclaredProfile(ServerLevel level) {
        if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Every bound must match exactly: generator min Y 0 with depth 256 gives max Y 0 + 256 - 1
        // = 255, which must equal the level's own max Y. Sea level must be 0 and logical height
        // 256.
        if (!generator.getClass().getName().equals(GENERATOR)
                || generator.getBiomeSource().getClass() != FixedBiomeSource.class
                || generator.getMinY() != 0 || generator.getGenDepth() != 256
                || generator.getSeaLevel() != 0 || level.getMinY() != 0
                || level.getHeight() != 256 || level.getMaxY() != 255
                || level.dimensionType().logicalHeight() != 256) return false;
        Set<Holder<Biome>> biomes = generator.getBiomeSource().possibleBiomes();
        if (biomes.size() != 1) return false;
        Holder<Biome> biome = biomes.iterator().next();
        // A biome with no registry key maps to "" and so fails the comparison.
        if (!biome.unwrapKey().map(key -> key.identifier().toString()).orElse("").equals(DIMENSION))
            return false;
        BiomeGenerationSettings settings = generator.getBiomeGenerationSettings(biome);
        // Features are listed per decoration step. Exactly eleven steps are required, all empty
        // except index 10, which holds only DECORATION. Unkeyed entries read as "<inline>" and
        // never match.
        if (settings.getCarvers().iterator().hasNext()
                || settings.features().size() != 11) return false;
        for (int step = 0; step < 11; step++) {
            List<String> keys = settings.features().get(step).stream().map(entry -> entry
                    .unwrapKey().map(key -> key.identifier().toString()).orElse("<inline>")).toList();
            if (!keys.equals(step == 10 ? List.of(DECORATION) : List.of())) return false;
        }
        // The inline JSON is decoded to a generator and re-encoded, and the live generator is
        // encoded too. Comparing the two encodings ignores formatting and default-value
        // differences. Any codec failure throws from getOrThrow and yields false.
        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE,
                    level.registryAccess());
            ChunkGenerator expected = ChunkGenerator.CODEC.parse(ops, expectedGenerator())
                    .getOrThrow();
            JsonElement actual = ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow();
            return actual.equals(ChunkGenerator.CODEC.encodeStart(ops, expected).getOrThrow());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Reference definition for the round trip in matchesDeclaredProfile. Parsing throws if any
     * referenced id is not registered, which the caller turns into false.
     */
    private static JsonElement expectedGenerator() {
        return JsonParser.parseString("""
                {"type":"aoa3:abyss","biome_source":{"type":"minecraft:fixed","biome":"aoa3:abyss"},"stone":"minecraft:blackstone","grass":"minecraft:crimson_nylium","fabric":"aoa3:dimensional_fabric","toxic":"aoa3:toxic_block"}
                """);
    }

    public static boolean generator(ServerLevel level, Catalog catalog) {
        if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
        if (!catalog.verified() || !matchesDeclaredProfile(level)) return false;
        // A missing classpath resource returns false rather than throwing.
        try (InputStream input =
                     AoaAbyssSource.class.getResourceAsStream("/authority/audited-catalog.json")) {
            if (input == null) return false;
            JsonObject audited = JsonParser.parseReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!audited.has("aoa_abyss_review")) return false;
            JsonObject review = audited.getAsJsonObject("aoa_abyss_review");
            // Gson's get returns null for an absent member, so a missing field throws
            // NullPointerException here, which the outer catch turns into false.
            if (!review.get("schema").getAsString().equals("hexxit.reviewed-original-abyss/1")
                    || !review.get("dimension").getAsString().equals(DIMENSION)
                    || !review.get("producer_source_reviewed").getAsBoolean())
                return false;
            JsonObject producers = review.getAsJsonObject("producer_classes");
            if (producers == null
                    || REQUIRED_CLASSES.stream().anyMatch(path -> !producers.has(path)))
                return false;
            IModFile modFile = ModList.getModFileById("aoa3").getFile();
            for (Map.Entry<String, JsonElement> entry : producers.entrySet()) {
                // Every entry is hashed, not only the required ones. Any key outside the producer
                // package, or not ending in ".class", rejects the whole check.
                if (!entry.getKey().startsWith(PRODUCER_PREFIX)
                        || !entry.getKey().endsWith(".class")) return false;
                // The bytes come from the aoa3 mod file on disk, so the digest covers the packaged
                // class file.
                Path class_file = modFile.findResource(entry.getKey());
                if (!Files.isRegularFile(class_file) || !Catalog.sha(Files.readAllBytes(class_file))
                        .equals(entry.getValue().getAsString()))
                    return false;
            }
            // getAsJsonObject returns null when "resources" is absent; the has call below then
            // throws, and the catch turns that into false.
            JsonObject resources = audited.getAsJsonObject("resources");
            JsonObject dimensionJson = null;
            JsonObject biomeJson = null;
            // Each file is fetched through the server resource manager, so the copy that wins in
            // the active pack stack is the one hashed. Only the dimension type and biome bytes are
            // kept for the codec checks.
            for (String path : REQUIRED_RESOURCES) {
                String identifier = "aoa3:" + path;
                if (!resources.has(identifier)) return false;
                Optional<Resource> resource = level.getServer().getResourceManager()
                        .getResource(Identifier.parse(identifier));
                if (resource.isEmpty()) return false;
                byte[] bytes;
                try (InputStream stream = resource.get().open()) {
                    bytes = stream.readAllBytes();
                }
                if (!Catalog.sha(bytes).equals(resources.get(identifier).getAsString()))
                    return false;
                if (path.equals("dimension_type/abyss.json"))
                    dimensionJson = JsonParser.parseString(
                            new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                else if (path.equals("worldgen/biome/abyss.json"))
                    biomeJson = JsonParser.parseString(
                            new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE,
                    level.registryAccess());
            // If the biome JSON is not a valid Biome, getOrThrow throws and the result is false.
            Biome audited_biome = Biome.DIRECT_CODEC.parse(ops, biomeJson).getOrThrow();
            // The profile check already required exactly one possible biome, so taking the first
            // is deterministic.
            Biome active_biome = level.getChunkSource().getGenerator().getBiomeSource()
                    .possibleBiomes().iterator().next().value();
            if (!Biome.DIRECT_CODEC.encodeStart(ops, audited_biome).getOrThrow().equals(
                    Biome.DIRECT_CODEC.encodeStart(ops, active_biome).getOrThrow()))
                return false;
            DimensionType audited_type =
                    DimensionType.DIRECT_CODEC.parse(ops, dimensionJson).getOrThrow();
            // The audited and live dimension types are compared through the same encode path, so
            // only semantic differences cause a mismatch.
            return DimensionType.DIRECT_CODEC.encodeStart(ops, audited_type)
                    .getOrThrow().equals(DimensionType.DIRECT_CODEC.encodeStart(
                            ops, level.dimensionType()).getOrThrow());
        } catch (Exception ignored) {
            // IO, parse, codec and null-access failures all collapse to false, so callers see only
            // pass or fail.
            return false;
        }
    }
    private AoaAbyssSource() {
    }
}
