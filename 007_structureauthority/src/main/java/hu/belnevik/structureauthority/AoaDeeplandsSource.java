/*
 * Decides whether a live server level is the aoa3:deeplands dimension produced by the expected
 * generator and backed by audited files. matchesDeclaredProfile compares the live generator, its
 * single biome, feature steps and heights, then checks a codec round trip against a built-in JSON
 * whose stone block is aoa3:deeplands_stone. generator adds the catalog audit: producer class
 * hashes from the aoa3 mod file, five pinned resource hashes, and an encoded comparison of the
 * pinned dimension type with the live one. Any mismatch or exception returns false.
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
public final class AoaDeeplandsSource {
    private static final String DIMENSION = "aoa3:deeplands";
    private static final String GENERATOR = "hu.belnevik.aoa.dimension.DeeplandsChunkGenerator";
    private static final String DECORATION = "aoa3:deeplands_original_decoration";
    /**
     * Every entry must appear as an "aoa3:" id both in the catalog's resources object and in the
     * server's loaded resources.
     */
    private static final List<String> REQUIRED_RESOURCES = List.of(
        "dimension/deeplands.json", "dimension_type/deeplands.json", "worldgen/biome/deeplands.json",
        "worldgen/feature/deeplands_original_decoration.json", "worldgen/placed_feature/deeplands_original_decoration.json");
    /**
     * Only presence of these names is required; any additional listed classes are still hashed.
     */
    private static final List<String> REQUIRED_CLASSES = List.of(
        "hu/belnevik/aoa/dimension/DeeplandsChunkGenerator.class", "hu/belnevik/aoa/dimension/DeeplandsTerrain.class",
        "hu/belnevik/aoa/dimension/NativeOctaveNoise.class", "hu/belnevik/aoa/deeplands/DeeplandsBiome.class",
        "hu/belnevik/aoa/deeplands/DeeplandsWorldFeature.class", "hu/belnevik/aoa/deeplands/DeeplandsPendingBridge.class",
        "hu/belnevik/aoa/deeplands/DeeplandsSelectedCodec.class");

    /**
     * Fails fast on the dimension key, generator class name and fixed biome source; heights must
     * be Y 0 to 255 with logical height 128, and sea level must be 4.
     */
    public static boolean matchesDeclaredProfile(ServerLevel level) {
        if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        if (!generator.getClass().getName().equals(GENERATOR)
            || generator.getBiomeSource().getClass() != FixedBiomeSource.class
            || generator.getMinY() != 0 || generator.getGenDepth() != 256 || generator.getSeaLevel() != 4
            || level.getMinY() != 0 || level.getHeight() != 256 || level.getMaxY() != 255 || level.dimensionType().logicalHeight() != 128) return false;
        var biomes = generator.getBiomeSource().possibleBiomes();
        if (biomes.size() != 1) return false;
        var biome = biomes.iterator().next();
        if (!biome.unwrapKey().map(key -> key.identifier().toString()).orElse("").equals("aoa3:deeplands")) return false;
        var settings = generator.getBiomeGenerationSettings(biome);
        // Exactly 11 steps with no carvers; only index 10 may hold a feature, and it must be the
        // keyed DECORATION alone, since unkeyed features become "<inline>".
        if (settings.getCarvers().iterator().hasNext() || settings.features().size() != 11) return false;
        for (int i = 0; i < 11; i++) {
            List<String> names = settings.features().get(i).stream()
                .map(feature -> feature.unwrapKey().map(key -> key.identifier().toString()).orElse("<inline>")).toList();
            if (!names.equals(i == 10 ? List.of(DECORATION) : List.of())) return false;
        }
        // Encoding both generators through the registry-aware codec makes the comparison cover
        // stone, fabric and biome source values rather than object identity.
        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            ChunkGenerator decoded = ChunkGenerator.CODEC.parse(ops, expectedGenerator()).getOrThrow();
            return ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow()
                .equals(ChunkGenerator.CODEC.encodeStart(ops, decoded).getOrThrow());
        } catch (RuntimeException ignored) { return false; }
    }

    private static JsonElement expectedGenerator() {
        return JsonParser.parseString("""
            {"type":"aoa3:deeplands","biome_source":{"type":"minecraft:fixed","biome":"aoa3:deeplands"},
             "stone":"aoa3:deeplands_stone","fabric":"aoa3:dimensional_fabric"}
            """);
    }

    /**
     * Combines the profile check with the audited catalog and pinned hashes; catalog.verified()
     * must hold first.
     */
    public static boolean generator(ServerLevel level, Catalog catalog) {
        if (!catalog.verified() || !matchesDeclaredProfile(level)) return false;
        try (InputStream in = AoaDeeplandsSource.class.getResourceAsStream("/authority/audited-catalog.json")) {
            if (in == null) return false;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing review block gives false directly; missing schema, dimension or reviewed
            // fields throw and are caught as false.
            if (!root.has("aoa_deeplands_review")) return false;
            JsonObject review = root.getAsJsonObject("aoa_deeplands_review");
            if (!review.get("schema").getAsString().equals("hexxit.reviewed-original-deeplands/1")
                || !review.get("dimension").getAsString().equals(DIMENSION)
                || !review.get("producer_source_reviewed").getAsBoolean()) return false;
            JsonObject classes = review.getAsJsonObject("producer_classes");
            if (classes == null || REQUIRED_CLASSES.stream().anyMatch(name -> !classes.has(name))) return false;
            IModFile source = ModList.getModFileById("aoa3").getFile();
            for (var entry : classes.entrySet()) {
                // Keys outside hu/belnevik/aoa/ or not ending in .class reject the whole audit, and
                // each file must exist and match its recorded hash.
                if (!entry.getKey().startsWith("hu/belnevik/aoa/") || !entry.getKey().endsWith(".class")) return false;
                Path candidate = source.findResource(entry.getKey());
                if (!Files.isRegularFile(candidate) || !Catalog.sha(Files.readAllBytes(candidate)).equals(entry.getValue().getAsString())) return false;
            }
            JsonObject pinned = root.getAsJsonObject("resources");
            JsonObject dimension = null;
            for (String suffix : REQUIRED_RESOURCES) {
                String id = "aoa3:" + suffix;
                if (!pinned.has(id)) return false;
                var resource = level.getServer().getResourceManager().getResource(Identifier.parse(id));
                if (resource.isEmpty()) return false;
                // The resource stream is closed before hashing; the whole file is read, so any
                // byte change alters the hash.
                byte[] bytes; try (InputStream pin = resource.get().open()) { bytes = pin.readAllBytes(); }
                if (!Catalog.sha(bytes).equals(pinned.get(id).getAsString())) return false;
                // Captured only after its hash matched, so the dimension type decoded below always
                // comes from the pinned bytes.
                if (suffix.equals("dimension_type/deeplands.json")) dimension = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // Decoding through DIRECT_CODEC then re-encoding normalises the pinned file before
            // comparing it with the live dimension type's encoding.
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            DimensionType expected = DimensionType.DIRECT_CODEC.parse(ops, dimension).getOrThrow();
            return DimensionType.DIRECT_CODEC.encodeStart(ops, expected).getOrThrow()
                .equals(DimensionType.DIRECT_CODEC.encodeStart(ops, level.dimensionType()).getOrThrow());
        } catch (Exception ignored) { return false; }
    }

    private AoaDeeplandsSource() {}
}
