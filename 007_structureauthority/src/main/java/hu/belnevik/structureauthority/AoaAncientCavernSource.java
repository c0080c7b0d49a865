/*
 * Decides whether a live Ancient Cavern level matches a fixed declared profile and the hashes
 * recorded in the bundled catalog. matchesDeclaredProfile checks the dimension, generator class,
 * heights, sole biome, feature steps and canonical codec form. generator also needs a verified
 * catalog. It then reads the bundled audited catalog JSON and hashes each declared producer class
 * from the aoa3 mod file and each required resource from the server resource manager. Finally it
 * compares the decoded biome and dimension type with the live values. Any mismatch or exception
 * yields false.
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
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.fml.ModList;

/**
 * The producer-backed Ancient Cavern membership. The audited catalog names the
 * declaration, generator and the hashed Java classes it owns; a verified
 * catalog alone therefore cannot admit a live stamp.
 */
public final class AoaAncientCavernSource {
    /**
     * Also used as the biome id. Its namespace before ':' prefixes every required resource id.
     */
    private static final String DIMENSION = "aoa3:ancient_cavern";
    private static final String GENERATOR =
        "hu.belnevik.aoa.ancientcavern.AncientCavernChunkGenerator";
    private static final String DECORATION = "aoa3:ancient_cavern_instance_receipts";
    private static final List<String> REQUIRED_RESOURCES = List.of(
        "dimension/ancient_cavern.json",
        "dimension_type/ancient_cavern.json",
        "worldgen/biome/ancient_cavern.json",
        "worldgen/feature/ancient_cavern_instance_receipts.json",
        "worldgen/placed_feature/ancient_cavern_instance_receipts.json");
    /**
     * Each of these must appear in producer_classes. The declared map may list more, and the extra
     * entries are hashed as well.
     */
    private static final List<String> REQUIRED_CLASSES = List.of(
        "hu/belnevik/aoa/ancientcavern/AncientCavernBiome.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernBlocks.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernChunkGenerator.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernFeatureRegistration.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernLayout.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernPalette.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernReadiness.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernShrines.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernWorldFeature.class",
        "hu/belnevik/aoa/ancientcavern/AncientCavernWorldRules.class");

    /** Checks the live level against the fixed declared Ancient Cavern profile. */
    public static boolean matchesDeclaredProfile(ServerLevel level) {
        if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Unlike the Abyssal check, sea level here must be 0, and the logical height must also be
        // 256.
        if (!generator.getClass().getName().equals(GENERATOR)
            || generator.getBiomeSource().getClass() != FixedBiomeSource.class
            || generator.getMinY() != 0 || generator.getGenDepth() != 256
            || generator.getSeaLevel() != 0 || level.getMinY() != 0
            || level.getHeight() != 256 || level.getMaxY() != 255
            || level.dimensionType().logicalHeight() != 256) return false;
        Set<Holder<Biome>> biomes = generator.getBiomeSource().possibleBiomes();
        if (biomes.size() != 1) return false;
        // The size check above guarantees that this is the only element.
        Holder<Biome> biome = biomes.iterator().next();
        if (!biome.unwrapKey().map(k -> k.identifier().toString()).orElse("")
            .equals(DIMENSION)) return false;
        BiomeGenerationSettings settings = generator.getBiomeGenerationSettings(biome);
        // There must be no carvers and exactly 11 feature steps.
        if (settings.getCarvers().iterator().hasNext()
            || settings.features().size() != 11) return false;
        // Steps 0 to 9 must be empty, and step 10 must hold exactly DECORATION. Inline features
        // map to "<inline>", which never matches, so any inline entry fails.
        for (int step = 0; step < 11; step++) {
            List<String> ids = settings.features().get(step).stream()
                .map(h -> h.unwrapKey().map(k -> k.identifier().toString()).orElse("<inline>"))
                .toList();
            if (!ids.equals(step == 10 ? List.of(DECORATION) : List.of()))
                return false;
        }
        // Require the complete canonical codec form to match the declared
        // generator.
        try {
            // The declared JSON is parsed and both generators are encoded with the same registry
            // ops, so the two sides are compared in the same canonical form.
            RegistryOps<JsonElement> ops = RegistryOps.create(
                JsonOps.INSTANCE, level.registryAccess());
            ChunkGenerator declared = ChunkGenerator.CODEC
                .parse(ops, expectedGenerator()).getOrThrow();
            return ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow()
                .equals(ChunkGenerator.CODEC.encodeStart(ops, declared).getOrThrow());
        } catch (RuntimeException bad) {
            return false;
        }
    }

    private static JsonElement expectedGenerator() {
        return JsonParser.parseString("""
            {"type":"aoa3:ancient_cavern","biome_source":{"type":"minecraft:fixed","biome":"aoa3:ancient_cavern"}}
            """);
    }

    public static boolean generator(ServerLevel level, Catalog catalog) {
        // The cheap checks come first, so an unverified catalog or a profile mismatch returns
        // before any file is read.
        if (!catalog.verified() || !matchesDeclaredProfile(level)) return false;
        try (var in = AoaAncientCavernSource.class
                .getResourceAsStream("/authority/audited-catalog.json")) {
            if (in == null) return false;
            JsonObject raw = JsonParser.parseReader(new InputStreamReader(in,
                StandardCharsets.UTF_8)).getAsJsonObject();
            if (!raw.has("aoa_ancient_cavern_review")) return false;
            JsonObject review = raw.getAsJsonObject("aoa_ancient_cavern_review");
            // The schema string and dimension must match, and the boolean flag must be true. An
            // absent field throws, and the catch below turns that into false.
            if (!review.get("schema").getAsString()
                    .equals("hexxit.reviewed-original-ancient-cavern/1")
                || !review.get("dimension").getAsString().equals(DIMENSION)
                || !review.get("producer_source_reviewed").getAsBoolean()) return false;
            JsonObject declared = review.getAsJsonObject("producer_classes");
            if (declared == null || REQUIRED_CLASSES.stream()
                    .anyMatch(c -> !declared.has(c))) return false;
            var aoa = ModList.getModFileById("aoa3").getFile();
            for (var e : declared.entrySet()) {
                // Every declared key must be a .class path under hu/belnevik/aoa/. Its file in the mod
                // must exist and hash to the recorded string.
                if (!e.getKey().startsWith("hu/belnevik/aoa/")
                        || !e.getKey().endsWith(".class")) return false;
                Path resource = aoa.findResource(e.getKey());
                if (!Files.isRegularFile(resource) || !Catalog.sha(
                        Files.readAllBytes(resource)).equals(e.getValue().getAsString()))
                    return false;
            }
            JsonObject resources = raw.getAsJsonObject("resources");
            JsonObject declaredDimensionType = null;
            JsonObject declaredBiome = null;
            for (String path : REQUIRED_RESOURCES) {
                // For example, "aoa3:dimension/ancient_cavern.json".
                String id = DIMENSION.substring(0, DIMENSION.indexOf(':')) + ":" + path;
                if (!resources.has(id)) return false;
                var resource = level.getServer().getResourceManager()
                    .getResource(Identifier.parse(id));
                if (resource.isEmpty()) return false;
                byte[] bytes;
                // The bytes are read once and used for both the hash and the parse, so the parsed
                // declaration is exactly the content that was hashed.
                try (InputStream live = resource.get().open()) { bytes = live.readAllBytes(); }
                if (!Catalog.sha(bytes).equals(resources.get(id).getAsString()))
                    return false;
                // Both paths are in REQUIRED_RESOURCES, so once the loop finishes without
                // returning, both declarations are set.
                if (path.equals("dimension_type/ancient_cavern.json"))
                    declaredDimensionType = JsonParser.parseString(
                        new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                if (path.equals("worldgen/biome/ancient_cavern.json"))
                    declaredBiome = JsonParser.parseString(
                        new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            var opsFactory = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            Biome declaredBiomeValue =
                Biome.DIRECT_CODEC.parse(opsFactory, declaredBiome).getOrThrow();
            // The live biome is the sole possible biome that matchesDeclaredProfile already
            // checked.
            Biome liveBiomeValue = level.getChunkSource().getGenerator()
                .getBiomeSource().possibleBiomes().iterator().next().value();
            // Compares canonical re-encodings rather than raw file JSON, so a biome counts as
            // equal by its encoded values, not by how its file is written.
            if (!Biome.DIRECT_CODEC.encodeStart(opsFactory, declaredBiomeValue)
                    .getOrThrow().equals(Biome.DIRECT_CODEC.encodeStart(
                        opsFactory, liveBiomeValue).getOrThrow())) return false;
            DimensionType declaredDimensionTypeValue = DimensionType.DIRECT_CODEC.parse(
                opsFactory, declaredDimensionType).getOrThrow();
            // The declared dimension type is compared with the live one in the same way.
            return DimensionType.DIRECT_CODEC.encodeStart(opsFactory, declaredDimensionTypeValue)
                .getOrThrow().equals(DimensionType.DIRECT_CODEC.encodeStart(
                    opsFactory, level.dimensionType()).getOrThrow());
        } catch (Exception ignored) {
            return false; // missing module or edited declaration fails closed
        }
    }

    private AoaAncientCavernSource() {}
}
