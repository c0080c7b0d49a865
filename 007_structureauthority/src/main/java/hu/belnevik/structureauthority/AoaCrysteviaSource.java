/*
 * Decides whether a live server level is the aoa3:crystevia dimension built by the expected
 * generator and backed by audited producer files. matchesDeclaredProfile checks the live
 * generator, biome and heights, then compares codec encodings with a built-in generator JSON.
 * generator runs that check first, then hashes listed producer classes from the aoa3 mod file and
 * five data resources against the bundled catalog, and finally compares the pinned dimension type
 * with the live one. Every mismatch or exception yields false.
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

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

/** Audits exactly the producer generator, dimension runtime profile and its five pinned producer resources. */
public final class AoaCrysteviaSource {
    private static final String DIMENSION = "aoa3:crystevia";
    private static final String GENERATOR = "hu.belnevik.aoa.crystevia.CrysteviaChunkGenerator";
    private static final String DECORATION = "aoa3:crystevia_original_decoration";
    /**
     * Each path becomes an "aoa3:" identifier that must be both pinned in the catalog and present
     * in the server resource manager.
     */
    private static final List<String> REQUIRED_RESOURCES = List.of(
        "dimension/crystevia.json", "dimension_type/crystevia.json", "worldgen/biome/crystevia.json",
        "worldgen/feature/crystevia_original_decoration.json", "worldgen/placed_feature/crystevia_original_decoration.json");
    /**
     * Minimum class entries the review must list; the catalog may list more, and every listed
     * entry is hashed, not only these.
     */
    private static final List<String> REQUIRED_CLASSES = List.of(
        "hu/belnevik/aoa/crystevia/CrysteviaChunkGenerator.class", "hu/belnevik/aoa/crystevia/CrysteviaTerrain.class",
        "hu/belnevik/aoa/dimension/NativeOctaveNoise.class", "hu/belnevik/aoa/crystevia/CrysteviaBiome.class",
        "hu/belnevik/aoa/crystevia/CrysteviaWorldFeature.class", "hu/belnevik/aoa/crystevia/CrysteviaPendingBridge.class",
        "hu/belnevik/aoa/crystevia/CrysteviaSelectedCodec.class");

    /**
     * Structural check with no file access: dimension key, exact generator class name, fixed biome
     * source, generation from Y 0 over 256 blocks, logical height 128 and sea level 0 must match
     * before the codec comparison runs.
     */
    public static boolean matchesDeclaredProfile(ServerLevel level) {
        if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        if (!generator.getClass().getName().equals(GENERATOR)
            || generator.getBiomeSource().getClass() != FixedBiomeSource.class
            || generator.getMinY() != 0 || generator.getGenDepth() != 256 || generator.getSeaLevel() != 0
            || level.getMinY() != 0 || level.getHeight() != 256 || level.getMaxY() != 255 || level.dimensionType().logicalHeight() != 128) return false;
        var biomes = generator.getBiomeSource().possibleBiomes();
        if (biomes.size() != 1) return false;
        var biome = biomes.iterator().next();
        if (!biome.unwrapKey().map(key -> key.identifier().toString()).orElse("").equals("aoa3:crystevia")) return false;
        var settings = generator.getBiomeGenerationSettings(biome);
        // There must be no carvers and exactly 11 feature steps; steps 0 to 9 must be empty and
        // step 10 must hold only DECORATION, so an extra or moved feature fails. A feature without
        // a registry key maps to "<inline>", which never matches.
        if (settings.getCarvers().iterator().hasNext() || settings.features().size() != 11) return false;
        for (int i = 0; i < 11; i++) {
            List<String> names = settings.features().get(i).stream()
                .map(feature -> feature.unwrapKey().map(key -> key.identifier().toString()).orElse("<inline>")).toList();
            if (!names.equals(i == 10 ? List.of(DECORATION) : List.of())) return false;
        }
        // Both the decoded expected generator and the live one are re-encoded and their JSON trees
        // compared, so only serialized fields count; a codec error throws and becomes false.
        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            ChunkGenerator decoded = ChunkGenerator.CODEC.parse(ops, expectedGenerator()).getOrThrow();
            return ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow()
                .equals(ChunkGenerator.CODEC.encodeStart(ops, decoded).getOrThrow());
        } catch (RuntimeException ignored) { return false; }
    }

    private static JsonElement expectedGenerator() {
        return JsonParser.parseString("""
            {"type":"aoa3:crystevia","biome_source":{"type":"minecraft:fixed","biome":"aoa3:crystevia"},
             "stone":"minecraft:stone","fabric":"aoa3:dimensional_fabric"}
            """);
    }

    /**
     * Returns true only if the catalog reports verified, the live profile matches, and every hash
     * and the dimension-type comparison agree; the cheap checks run first so other levels read no
     * files.
     */
    public static boolean generator(ServerLevel level, Catalog catalog) {
        if (!catalog.verified() || !matchesDeclaredProfile(level)) return false;
        // The catalog comes from this mod's classpath; a missing file gives a null stream, and a
        // missing JSON field later throws, both ending in false.
        try (InputStream in = AoaCrysteviaSource.class.getResourceAsStream("/authority/audited-catalog.json")) {
            if (in == null) return false;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("aoa_crystevia_review")) return false;
            JsonObject review = root.getAsJsonObject("aoa_crystevia_review");
            if (!review.get("schema").getAsString().equals("hexxit.reviewed-original-crystevia/1")
                || !review.get("dimension").getAsString().equals(DIMENSION)
                || !review.get("producer_source_reviewed").getAsBoolean()) return false;
            JsonObject classes = review.getAsJsonObject("producer_classes");
            // After all required names are present, each listed entry must lie under hu/belnevik/aoa/,
            // end in .class, exist as a regular file in the aoa3 mod file and hash to its recorded
            // string.
            if (classes == null || REQUIRED_CLASSES.stream().anyMatch(name -> !classes.has(name))) return false;
            IModFile source = ModList.getModFileById("aoa3").getFile();
            for (var entry : classes.entrySet()) {
                if (!entry.getKey().startsWith("hu/belnevik/aoa/") || !entry.getKey().endsWith(".class")) return false;
                Path candidate = source.findResource(entry.getKey());
                if (!Files.isRegularFile(candidate) || !Catalog.sha(Files.readAllBytes(candidate)).equals(entry.getValue().getAsString())) return false;
            }
            JsonObject pinned = root.getAsJsonObject("resources");
            JsonObject dimension = null;
            for (String suffix : REQUIRED_RESOURCES) {
                String id = "aoa3:" + suffix;
                // The opened resource bytes must hash to the string pinned under the same id.
                if (!pinned.has(id)) return false;
                var resource = level.getServer().getResourceManager().getResource(Identifier.parse(id));
                if (resource.isEmpty()) return false;
                byte[] bytes; try (InputStream pin = resource.get().open()) { bytes = pin.readAllBytes(); }
                if (!Catalog.sha(bytes).equals(pinned.get(id).getAsString())) return false;
                // Only the dimension type bytes are kept; because the loop returns false on any
                // missing or mismatched resource, dimension is always set once the loop completes.
                if (suffix.equals("dimension_type/crystevia.json")) dimension = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // The pinned dimension type is decoded, re-encoded and compared with the encoding of
            // the live level's type, so any differing serialized property fails the audit.
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            DimensionType expected = DimensionType.DIRECT_CODEC.parse(ops, dimension).getOrThrow();
            return DimensionType.DIRECT_CODEC.encodeStart(ops, expected).getOrThrow()
                .equals(DimensionType.DIRECT_CODEC.encodeStart(ops, level.dimensionType()).getOrThrow());
        } catch (Exception ignored) { return false; }
    }

    private AoaCrysteviaSource() {}
}
