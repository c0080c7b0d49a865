/*
 * Decides whether a server level is the Immortallis dimension built by the expected native
 * generator, in two layers. matchesDeclaredProfile checks the live generator, biome source,
 * heights and feature steps against fixed constants. It also compares the generator with an
 * expected generator JSON after both pass through the codec. generator adds file evidence: it
 * needs a verified catalogue and a matching profile, then checks hashes in an embedded catalogue
 * for producer classes in the aoa3 mod file and for resources served by the resource manager.
 * Last, it compares the shipped dimension_type with the live one through the codec. Every failure,
 * including any exception, yields false instead of propagating.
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

/** Source- and resource-bound exception for AoA Immortallis' native generator. */
public final class AoaImmortallisSource {
	/**
	 * Identifiers compared verbatim: the dimension key, the fully qualified generator class name,
	 * and the only placed feature allowed in the last decoration step.
	 */
	private static final String DIMENSION = "aoa3:immortallis", GENERATOR =
			"hu.belnevik.aoa.immortallis.ImmortallisChunkGenerator",
			DECORATION = "aoa3:immortallis_instance_receipts";
	/**
	 * Paths under the aoa3 namespace; each gets an "aoa3:" prefix to form both the resource id and
	 * the catalogue key.
	 */
	private static final List<String> REQUIRED_RESOURCES = List.of(
			"dimension/immortallis.json", "dimension_type/immortallis.json",
			"worldgen/biome/immortallis.json",
			"worldgen/feature/immortallis_instance_receipts.json",
			"worldgen/placed_feature/immortallis_instance_receipts.json");
	/**
	 * Jar entries the catalogue's producer_classes object must contain at minimum; extra listed
	 * entries are allowed but are hashed too.
	 */
	private static final List<String> REQUIRED_CLASSES = List.of(
			"hu/belnevik/aoa/immortallis/ImmortallisChunkGenerator.class",
			"hu/belnevik/aoa/immortallis/ImmortallisBiome.class",
			"hu/belnevik/aoa/immortallis/ImmortallisFeatureRegistration.class",
			"hu/belnevik/aoa/immortallis/ImmortallisInstanceBlocks.class",
			"hu/belnevik/aoa/immortallis/ImmortallisLayout.class",
			"hu/belnevik/aoa/immortallis/ImmortallisReadiness.class",
			"hu/belnevik/aoa/immortallis/ImmortallisStages.class",
			"hu/belnevik/aoa/immortallis/ImmortallisWorldFeature.class",
			"hu/belnevik/aoa/immortallis/ImmortallisWorldRules.class");

	/** Exact generator, height and decoration profile of the dimension. Any drift
	 * is not exempt. */
	public static boolean matchesDeclaredProfile(ServerLevel level) {
		if (!level.dimension().identifier().toString().equals(DIMENSION)) return false;
		ChunkGenerator generator = level.getChunkSource().getGenerator();
		// Heights are pinned exactly, so a 256-block span from Y 0 gives max Y 0+256-1=255. The
		// biome source must be exactly FixedBiomeSource, not a subclass.
		if (!generator.getClass().getName().equals(GENERATOR) ||
				generator.getBiomeSource().getClass() != FixedBiomeSource.class ||
				generator.getMinY() != 0 || generator.getGenDepth() != 256 ||
				generator.getSeaLevel() != 0 || level.getMinY() != 0 ||
				level.getHeight() != 256 || level.getMaxY() != 255 ||
				level.dimensionType().logicalHeight() != 256) return false;
		var biomes = generator.getBiomeSource().possibleBiomes();
		if (biomes.size() != 1) return false;
		Holder<Biome> biome = biomes.iterator().next();
		// A biome with no registry key maps to the empty string and so fails.
		if (!biome.unwrapKey().map(key -> key.identifier().toString())
				.orElse("").equals("aoa3:immortallis")) return false;
		BiomeGenerationSettings settings = generator.getBiomeGenerationSettings(biome);
		// Exactly eleven decoration steps and no carvers: steps 0 to 9 must be empty and step 10
		// must hold only DECORATION. Keyless features render as <inline> and never match.
		if (settings.getCarvers().iterator().hasNext() ||
				settings.features().size() != 11) return false;
		for (int i = 0; i < 11; i++) {
			List<String> actual = settings.features().get(i).stream().map(entry ->
					entry.unwrapKey().map(key -> key.identifier().toString()).orElse("<inline>")).toList();
			if (!actual.equals(i == 10 ? List.of(DECORATION) : List.of())) return false;
		}
		// Both generators are re-encoded with the registry-aware codec and compared in that
		// encoded form; any codec error lands in the catch as false.
		try {
			var ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
			var expected = ChunkGenerator.CODEC.parse(ops, expectedGenerator()).getOrThrow();
			return ChunkGenerator.CODEC.encodeStart(ops, generator).getOrThrow().equals(
					ChunkGenerator.CODEC.encodeStart(ops, expected).getOrThrow());
		} catch (RuntimeException ignored) {
			return false;
		}
	}

	/** Only pinned, reviewed producer classes and resources corroborate the
	 * exact generator. */
	public static boolean generator(ServerLevel level, Catalog audit) {
		// The catalogue must already be verified, and the in-memory profile check runs before any
		// file is read.
		if (!audit.verified() || !matchesDeclaredProfile(level)) return false;
		try (InputStream embedded = AoaImmortallisSource.class
				.getResourceAsStream("/authority/audited-catalog.json")) {
			if (embedded == null) return false;
			var root = JsonParser.parseReader(new InputStreamReader(
					embedded, StandardCharsets.UTF_8)).getAsJsonObject();
			if (!root.has("aoa_immortallis_review")) return false;
			var review = root.getAsJsonObject("aoa_immortallis_review");
			// A missing field makes get return null, and the resulting exception is caught below
			// as false.
			if (!review.get("schema").getAsString().equals("hexxit.reviewed-original-immortallis/1") ||
					!review.get("dimension").getAsString().equals(DIMENSION) ||
					!review.get("producer_source_reviewed").getAsBoolean()) return false;
			var classes = review.getAsJsonObject("producer_classes");
			if (classes == null || REQUIRED_CLASSES.stream().anyMatch(name -> !classes.has(name))) return false;
			var aoa = ModList.getModFileById("aoa3").getFile();
			for (var entry : classes.entrySet()) {
				// Keys are limited to .class entries under hu/belnevik/aoa/, so the catalogue can only
				// name classes of that package tree inside the mod file.
				if (!entry.getKey().startsWith("hu/belnevik/aoa/") ||
						!entry.getKey().endsWith(".class")) return false;
				Path local = aoa.findResource(entry.getKey());
				if (!Files.isRegularFile(local) || !Catalog.sha(
						Files.readAllBytes(local)).equals(entry.getValue().getAsString())) return false;
			}
			var resources = root.getAsJsonObject("resources");
			JsonObject dimension = null;
			for (String relative : REQUIRED_RESOURCES) {
				String id = "aoa3:" + relative;
				// Each required resource must have a catalogue hash. The bytes hashed are the ones
				// the server's resource manager returns for that id.
				if (!resources.has(id)) return false;
				var resource = level.getServer().getResourceManager().getResource(
						Identifier.parse(id));
				if (resource.isEmpty()) return false;
				byte[] data;
				try (var input = resource.get().open()) { data = input.readAllBytes(); }
				if (!Catalog.sha(data).equals(resources.get(id).getAsString())) return false;
				// Keeps the parsed dimension_type from the very bytes that were just hashed, so
				// the final comparison uses hashed content only.
				if (relative.equals("dimension_type/immortallis.json"))
					dimension = JsonParser.parseString(new String(
							data, StandardCharsets.UTF_8)).getAsJsonObject();
			}
			var ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
			// Decodes the hashed dimension_type, then re-encodes it beside the live type; only
			// identical encodings pass.
			var expected = DimensionType.DIRECT_CODEC.parse(ops, dimension).getOrThrow();
			return DimensionType.DIRECT_CODEC.encodeStart(ops, expected).getOrThrow().equals(
					DimensionType.DIRECT_CODEC.encodeStart(ops, level.dimensionType()).getOrThrow());
		} catch (Exception ignored) { return false; }
	}
	/**
	 * Expected generator in codec form: its type plus a fixed biome source naming the single
	 * biome, rebuilt on each call.
	 */
	private static JsonElement expectedGenerator() {
		return JsonParser.parseString("""
				{"type":"aoa3:immortallis","biome_source":{"type":"minecraft:fixed","biome":"aoa3:immortallis"}}
				""");
	}
	private AoaImmortallisSource() {}
}
