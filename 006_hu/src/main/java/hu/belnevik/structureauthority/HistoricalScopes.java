/*
 * Computes the set of earlier scope hashes that a current structure scope may be matched against.
 * It rebuilds hash material from the planned structures and the worldgen resource bytes, then
 * combines that material with catalogue digests read from JSON history files bundled under
 * /authority. A history file is used only if its whole-file digest equals a hardcoded constant and
 * its schema is 1; any missing file, mismatch or exception makes that history contribute nothing.
 * predecessors installs a per-thread digest cache, and uncachedPredecessors unions every helper's
 * result. creeponiaPrivatePredecessors strips resource layers and calls predecessors again for
 * each layer.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Predecessor scope hashes derived from the reviewed history resources bundled under /authority. */
final class HistoricalScopes {
	/**
	 * Expected Catalog.sha digest of the whole reviewed-metadata-history-0111.json file.
	 * metadataPredecessors uses that file only when the two strings are equal, so any byte change
	 * to the file needs a matching change here, or the history silently yields nothing.
	 */
	private static final String METADATA_SHA =
			"57a03961dd626f8c193ef0db83cb36dea151159ca2989baea3d7bff9766b704b";
	/**
	 * Per-thread map from Resource object reference to its digest. It exists only while a
	 * predecessors call is running on this thread. IdentityHashMap keys by reference, not by
	 * equals, so two distinct Resource instances for the same id are read and cached separately.
	 */
	private static final ThreadLocal<IdentityHashMap<Resource, String>> READS = new ThreadLocal<>();

	/**
	 * Returns Catalog.sha of the resource's full bytes, reusing an earlier result for the same
	 * instance when a cache is installed. About twenty-five helpers each hash every resource of
	 * the same map during one predecessors call, so the cache reduces that to one read per
	 * resource. Called outside predecessors, READS is null and every call re-reads the resource.
	 */
	private static String resourceDigest(Resource resource) throws IOException {
		IdentityHashMap<Resource, String> reads = READS.get();
		if (reads != null && reads.containsKey(resource)) {
			return reads.get(resource);
		}
		String sha;
		// The stream is closed before anything is cached. If open or the read throws, nothing is
		// stored and the IOException reaches the calling helper, whose catch turns it into an
		// empty result.
		try (InputStream inputStream = resource.open()) {
			sha = Catalog.sha(inputStream.readAllBytes());
		}
		// A digest is cached only while predecessors has installed a map; otherwise it is returned
		// and forgotten.
		if (reads != null) {
			reads.put(resource, sha);
		}
		return sha;
	}

	/**
	 * Entry point: returns every predecessor scope hash derivable for this level. It works from
	 * the validated current scope, the planned structures as they were before mutation, and the
	 * worldgen resources as they were at first hash use. The result is unmodifiable and may be
	 * empty. Each history helper catches its own exceptions, so a failing history only drops its
	 * own hashes.
	 */
	static Set<String> predecessors(
			ServerLevel level,
			String validatedCurrentScope,
			List<StructureAuthority.Planned> plannedBeforeMutation,
			Map<Identifier, Resource> worldgenBytesAtFirstHashUse,
			RegistryOps<JsonElement> readOps
	) {
		// If predecessors is entered while another call on this thread already holds a map, that
		// outer map is saved here and put back in the finally block. The inner call still starts
		// with its own empty cache.
		IdentityHashMap<Resource, String> previous = READS.get();
		// A fresh map per call means digests are never reused across calls, so a resource whose
		// bytes change between two calls is read again rather than served stale.
		READS.set(new IdentityHashMap<>());
		try {
			return uncachedPredecessors(level, validatedCurrentScope, plannedBeforeMutation,
					worldgenBytesAtFirstHashUse, readOps);
		} finally {
			// remove() drops the thread-local entry entirely when there is no outer call, so no
			// map stays attached to the thread after the outermost call returns, even if a helper
			// threw.
			if (previous == null) {
				READS.remove();
			} else {
				READS.set(previous);
			}
		}
	}

	/**
	 * Unions the hashes of every bundled history. Each helper returns an empty set on any failure,
	 * so one absent or mismatched file never blocks the others. Only legacyPredecessors and
	 * abyssPrivatePredecessors see the level; the rest depend only on the scope, the planned list
	 * and the resource map.
	 */
	private static Set<String> uncachedPredecessors(
			ServerLevel level,
			String validatedCurrentScope,
			List<StructureAuthority.Planned> plannedBeforeMutation,
			Map<Identifier, Resource> worldgenBytesAtFirstHashUse,
			RegistryOps<JsonElement> readOps
	) {
		// A HashSet collapses a hash that more than one history produces into a single entry.
		Set<String> values = new HashSet<>();
		Set<String> legacy = legacyPredecessors(
				level,
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		);
		values.addAll(legacy);
		values.addAll(metadataPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));

		// The call order does not change the union. It only decides which helper first reads each
		// resource into the READS cache; later helpers get cache hits for the same Resource
		// instances.
		values.addAll(alchemySmelteryPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(divingMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(coreRageMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(fireGraveMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(alienSpeedMaintenancePredecessors(
			validatedCurrentScope,
			plannedBeforeMutation,
			worldgenBytesAtFirstHashUse,
			readOps
		));
		values.addAll(nightVisionMaintenancePredecessors(
			validatedCurrentScope,
			plannedBeforeMutation,
			worldgenBytesAtFirstHashUse,
			readOps
		));

		values.addAll(runiumAncientPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(loggingMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(hunterMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(itemMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(displayMaintenancePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(lootQualityPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(storageCyclePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(fluidDisplayPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(vampiricPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(reliquaryPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(fixBatchPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(forgeBookPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(forgeBookItemPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(blockGroundPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(compactBookPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(modifierMiningPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(threeLevelPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(workshopPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(endOrePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(gearFixesPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(serverFixesPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(bookMossPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(netheritePredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(booksEventsPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		values.addAll(aoaRoundPredecessors(
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		// This is the only helper besides legacyPredecessors that takes the level. It returns
		// nothing at all for the aoa3:abyss dimension.
		values.addAll(abyssPrivatePredecessors(
				level,
				validatedCurrentScope,
				plannedBeforeMutation,
				worldgenBytesAtFirstHashUse,
				readOps
		));
		// Set.copyOf gives an unmodifiable copy, so callers cannot add to or remove from the
		// returned hashes.
		return Set.copyOf(values);
	}

	/**
	 * Builds the shared material and hashes each catalog_hashes entry placed in front of it. Take
	 * scope "k|a", one planned rule r whose structure encodes to E with biomes b2 and b1, and one
	 * resource x:y with digest d. The material is "|a|r:E|b1|b2|x:y=d", and catalogue entry c
	 * yields Catalog.sha of the UTF-8 bytes of "c|a|r:E|b1|b2|x:y=d".
	 */
	private static Set<String> metadataPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		// getResourceAsStream returns null when the file is not on the class path, and the next
		// line maps that to an empty set. try-with-resources accepts a null resource without
		// calling close.
		try (InputStream stream = HistoricalScopes.class.getResourceAsStream("/authority/reviewed-metadata-history-0111.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			// The whole-file digest pins the exact bytes, so catalogue entries are taken from this
			// file only in the one form that matches METADATA_SHA. The schema check below
			// therefore only matters when that constant is changed.
			if (!Catalog.sha(raw).equals(METADATA_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			// A missing schema field makes get return null and getAsInt throw. The catch below
			// turns that into an empty set, as it does for a root that is not a JSON object.
			if (root.get("schema").getAsInt() != 1) return Set.of();
			// substring from indexOf('|') keeps the separator itself and drops everything before
			// it. A scope with no '|' gives index -1, substring throws, and the history yields
			// nothing.
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			// Planned entries are appended in list order, not sorted, so reordering
			// plannedBeforeMutation changes every hash. Biome ids within one entry are sorted, so
			// the order of the biome set does not matter.
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
					.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
					.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
					.sorted()
					.forEach(biome -> material.append('|').append(biome));
			}
			// Resource ids are sorted by Identifier ordering before appending, so the iteration
			// order of the incoming map never affects the material.
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=')
					.append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			JsonArray digests = root.getAsJsonArray("catalog_hashes");
			// An absent catalog_hashes array makes the loop throw, and a non-string element makes
			// getAsString throw. Either one discards the whole history, not just that entry.
			for (JsonElement digest : digests) {
				// The catalogue digest comes first and the material follows. Swapping the order
				// would produce different hashes for every entry.
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0112.json. loggingMaintenancePredecessors
	 * ignores that file unless its bytes hash to exactly this string.
	 */
	private static final String LOGGING_MAINTENANCE_SHA =
			"493e52f8878f519a2f7645495fff6003838773d14860d6a366f66f8ab6071ff1";

	/**
	 * Uses the same material and hashing as metadataPredecessors, differing only in the history
	 * file read and the digest it must match. Every failure, including an unreadable resource,
	 * yields an empty set.
	 */
	private static Set<String> loggingMaintenancePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class.getResourceAsStream("/authority/reviewed-maintenance-history-0112.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(LOGGING_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				// Resource digests come from resourceDigest, so within one predecessors call these
				// reads are usually cache hits left by earlier helpers.
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0113.json, checked against the raw bytes
	 * before the file is parsed.
	 */
	private static final String HUNTER_MAINTENANCE_SHA =
			"cdf038a84ac0d30c85c5435f6270367a5040fd1151795c5518ba26295e65d587";

	/**
	 * Material and hashing are identical to metadataPredecessors; only the 0113 history file and
	 * HUNTER_MAINTENANCE_SHA differ.
	 */
	private static Set<String> hunterMaintenancePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		// The leading '/' makes the path absolute from the class-path root rather than relative to
		// this class's package.
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0113.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(HUNTER_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0114.json; any other bytes make
	 * itemMaintenancePredecessors return an empty set.
	 */
	private static final String ITEM_MAINTENANCE_SHA =
			"fa73aab978d22fdec9162ab8913ae930710538da85be0d0a07fe82614447476b";

	/**
	 * Same pipeline as metadataPredecessors over the 0114 history file.
	 */
	private static Set<String> itemMaintenancePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0114.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(ITEM_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			// With an empty planned list and an empty resource map, the material is just the scope
			// suffix. For scope "k|a" and catalogue entry c, the only input hashed is "c|a".
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0115.json.
	 */
	private static final String DISPLAY_MAINTENANCE_SHA =
			"1624a640001e16224501f5b8f0fd01f9f8dbb7e527aafc2542204be205526229";

	/**
	 * Same pipeline as metadataPredecessors over the 0115 history file, gated by
	 * DISPLAY_MAINTENANCE_SHA.
	 */
	private static Set<String> displayMaintenancePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0115.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(DISPLAY_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			// An empty catalog_hashes array leaves hashes empty, so an accepted file can still
			// contribute nothing.
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0116.json.
	 */
	private static final String LOOT_QUALITY_SHA =
			"e32e32e82dd73c7d8965ace59a7201ca300d231f2c96c03f1d03fd22d4b6ea0b";

	/**
	 * Same pipeline as metadataPredecessors over the 0116 history file, gated by LOOT_QUALITY_SHA.
	 */
	private static Set<String> lootQualityPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0116.json")) {
			if (stream == null) return Set.of();
			// The whole file is read into memory first, so the digest check and the parse below
			// operate on exactly the same bytes.
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(LOOT_QUALITY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0117.json.
	 */
	private static final String STORAGE_CYCLE_SHA =
			"249d293cb4f907a47108615489d9bd97128c49cc295897345625d81e17283f86";

	/**
	 * Same pipeline as metadataPredecessors over the 0117 history file, gated by
	 * STORAGE_CYCLE_SHA.
	 */
	private static Set<String> storageCyclePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0117.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(STORAGE_CYCLE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				// The encoded structure is a JsonElement appended through its toString, so the
				// material carries its JSON text. Any change in how the structure encodes changes
				// the hash.
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0118.json.
	 */
	private static final String FLUID_DISPLAY_SHA =
			"af4cf3783098c8a9c3ab7c5b82a67b9b155118f6af3453be28dd4010a1a288cc";

	/**
	 * Same pipeline as metadataPredecessors over the 0118 history file, gated by
	 * FLUID_DISPLAY_SHA.
	 */
	private static Set<String> fluidDisplayPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0118.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(FLUID_DISPLAY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0119.json.
	 */
	private static final String VAMPIRIC_SHA =
			"392ab169fca5f97eb775827cfa40d9fc922ebfa61fae55faeb0026c9382d4be8";

	/**
	 * Same pipeline as metadataPredecessors over the 0119 history file, gated by VAMPIRIC_SHA.
	 */
	private static Set<String> vampiricPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0119.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(VAMPIRIC_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			// A rule planned twice appears twice in the material, once per list entry; nothing
			// here removes duplicates.
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01110.json.
	 */
	private static final String RELIQUARY_SHA =
			"80ca5df785cfa808be3103ca92cc50e0946f411a74f2e316d739d2fbb3cfe6c4";

	/**
	 * Same pipeline as metadataPredecessors over the 01110 history file, gated by RELIQUARY_SHA.
	 */
	private static Set<String> reliquaryPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01110.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(RELIQUARY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01111.json.
	 */
	private static final String FIX_BATCH_SHA =
			"2f5ce59adc438194538882f755210c28c7985a72d32833e5f48705fca65cbafa";

	/**
	 * Same pipeline as metadataPredecessors over the 01111 history file, gated by FIX_BATCH_SHA.
	 */
	private static Set<String> fixBatchPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01111.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(FIX_BATCH_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			// Duplicate catalogue entries produce the same hash and collapse in the set.
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01112.json.
	 */
	private static final String FORGE_BOOK_SHA =
			"beacf46f0dab805095f4a7bd1425c076e9117c666dc6087ac09def29a90909c7";

	/**
	 * Same pipeline as metadataPredecessors over the 01112 history file, gated by FORGE_BOOK_SHA.
	 */
	private static Set<String> forgeBookPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01112.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(FORGE_BOOK_SHA)) return Set.of();
			// The file is decoded as UTF-8, and the material is encoded back to UTF-8 for hashing.
			// Non-ASCII ids therefore hash by their UTF-8 bytes.
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01113.json.
	 */
	private static final String FORGE_BOOK_ITEM_SHA =
			"1621281e1b41126cfee76f9ba6f4e224e9e08c2953e74ddb29f4251ada988561";

	/**
	 * Same pipeline as metadataPredecessors over the 01113 history file, gated by
	 * FORGE_BOOK_ITEM_SHA.
	 */
	private static Set<String> forgeBookItemPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01113.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(FORGE_BOOK_ITEM_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01114.json.
	 */
	private static final String BLOCK_GROUND_SHA =
			"d5e19f9f5f774f88b1b5513ea10b849bd2487f3dccd9afbe7b024a1feb0e87d3";

	/**
	 * Same pipeline as metadataPredecessors over the 01114 history file, gated by
	 * BLOCK_GROUND_SHA.
	 */
	private static Set<String> blockGroundPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01114.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(BLOCK_GROUND_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01115.json.
	 */
	private static final String COMPACT_BOOK_SHA =
			"16bc8fecbb11f5a6541e15a732b87c3858902601889ce62e173bc880717f6fac";

	/**
	 * Same pipeline as metadataPredecessors over the 01115 history file, gated by
	 * COMPACT_BOOK_SHA.
	 */
	private static Set<String> compactBookPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01115.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(COMPACT_BOOK_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01116.json.
	 */
	private static final String MODIFIER_MINING_SHA =
			"b904c248086d4603d889ad88a4875352c10925c38f81bdfd3b8f822c41220683";

	/**
	 * Same pipeline as metadataPredecessors over the 01116 history file, gated by
	 * MODIFIER_MINING_SHA.
	 */
	private static Set<String> modifierMiningPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01116.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(MODIFIER_MINING_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01117.json.
	 */
	private static final String THREE_LEVEL_SHA =
			"01465719fa4afd4b0c3bd14201532cbb5aae209deaf807f5076ce9c5d6cf1d10";

	/**
	 * Same pipeline as metadataPredecessors over the 01117 history file, gated by THREE_LEVEL_SHA.
	 */
	private static Set<String> threeLevelPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01117.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(THREE_LEVEL_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-01118.json.
	 */
	private static final String WORKSHOP_SHA =
			"3d54c487aaeda6b40cb94a9c82111b90e666fd012d73007686b05d37d9cdb53b";

	/**
	 * Same pipeline as metadataPredecessors over the 01118 history file, gated by WORKSHOP_SHA.
	 */
	private static Set<String> workshopPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-01118.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(WORKSHOP_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-end-ores-history-0120.json.
	 */
	private static final String END_ORE_SHA =
			"7cbd0bd4f605f82d58e3f0cdfc4d135ca1ec735a50cc09d86588704981907e53";

	/**
	 * Reproduces a scope from before four resources were added. It first checks that each listed
	 * addition is present with its listed digest, then builds the usual material with those four
	 * ids left out. For example, resources a, b and e with e listed give material ending
	 * "|a=da|b=db".
	 */
	private static Set<String> endOrePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-end-ores-history-0120.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(END_ORE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			// added_worldgen_resources maps resource ids to expected digests. The history applies
			// only when exactly four entries are listed; any other count yields nothing.
			JsonObject added = root.getAsJsonObject("added_worldgen_resources");
			if (added.size() != 4) return Set.of();
			for (Map.Entry<String, JsonElement> entry : added.entrySet()) {
				// Each listed id must be in the current map with exactly the listed digest. One
				// absent or differing resource voids the whole history.
				Resource resource = resources.get(Identifier.parse(entry.getKey()));
				if (resource == null) return Set.of();
				try (InputStream bytes = resource.open()) {
					if (!Catalog.sha(bytes.readAllBytes()).equals(entry.getValue().getAsString()))
						return Set.of();
				}
			}
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				// Listed additions are skipped so the material matches the earlier resource set.
				// The remaining resources are read directly rather than through resourceDigest, so
				// they bypass the READS cache.
				if (added.has(id.toString())) continue;
				try (InputStream bytes = resources.get(id).open()) {
					material.append('|').append(id).append('=').append(Catalog.sha(bytes.readAllBytes()));
				}
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-history-v084.json, the manifest used by legacyPredecessors.
	 */
	private static final String MANIFEST_SHA =
			"fc1331152ec325f41646865540e610a99a8caee5d9b0d38dbf735bfacb8e0da1";

	/**
	 * Derives hashes from a per-dimension manifest in two forms. The first is a legacy scope built
	 * from the manifest's own stored rule material and tracked digests. The second is a
	 * current-form scope built from the live rule material and the live digests of every resource.
	 * Both are accepted only after the live resources and planned rules are checked against the
	 * manifest.
	 */
	private static Set<String> legacyPredecessors(
			ServerLevel level, String current,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> beforeFirstUse,
			RegistryOps<JsonElement> ops
	) {
		try (InputStream stream = HistoricalScopes.class.getResourceAsStream("/authority/reviewed-history-v084.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(MANIFEST_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			// Only dimensions keyed in the dimensions object are covered; any other dimension
			// returns an empty set.
			JsonObject dimensions = root.getAsJsonObject("dimensions");
			String id = level.dimension().identifier().toString();
			if (!dimensions.has(id)) return Set.of();
			JsonObject tracked = root.getAsJsonObject("worldgen");
			JsonObject addedAtV084 = root.getAsJsonObject("added_worldgen");
			// The resource map must have exactly as many entries as worldgen plus added_worldgen
			// combined. For example, 10 tracked and 2 added require 12 resources, so any extra or
			// missing resource fails here.
			if (beforeFirstUse.size() != tracked.size() + addedAtV084.size()) return Set.of();
			for (Map.Entry<Identifier, Resource> entry : beforeFirstUse.entrySet()) {
				String key = entry.getKey().toString();
				// A key is looked up in worldgen first, then in added_worldgen. A key in neither
				// gives null and fails, and every resource's live bytes must hash to its listed
				// value.
				JsonElement hash = tracked.has(key) ? tracked.get(key) : addedAtV084.get(key);
				if (hash == null) return Set.of();
				try (InputStream resourceStream = entry.getValue().open()) {
					if (!Catalog.sha(resourceStream.readAllBytes()).equals(hash.getAsString())) return Set.of();
				}
			}

			Map<String, String> rules = new HashMap<>();
			StringBuilder ruleMaterial = new StringBuilder();
			// Each planned entry's material has the same shape as in metadataPredecessors, but is
			// built as a separate string so it can be compared per rule.
			for (StructureAuthority.Planned plan : planned) {
				String material = "|" + plan.rule().id() + ":"
					+ Structure.DIRECT_CODEC.encodeStart(ops, plan.holder().value()).getOrThrow();
				material += plan.holder().value().biomes().stream()
					.map(biome -> biome.unwrapKey().orElseThrow().identifier().toString())
					.sorted()
					.map(biome -> "|" + biome)
					.reduce("", String::concat);
				// ruleMaterial keeps every planned entry in list order, duplicates included, for
				// the current-form scope.
				ruleMaterial.append(material);
				// A rule id planned twice must produce identical material both times. putIfAbsent
				// keeps the first, and a differing second one voids the history.
				String previous = rules.putIfAbsent(plan.rule().id(), material);
				if (previous != null && !previous.equals(material)) return Set.of();
			}
			StringBuilder legacyMaterial = new StringBuilder();
			Set<String> historicalIds = new HashSet<>();
			// Entries come from the dimension's array in file order. Each entry's stored material
			// must equal what the same rule id produces now; an id that is not planned now gives
			// null from rules.get and fails.
			for (JsonElement entryElement : dimensions.getAsJsonArray(id)) {
				JsonObject entry = entryElement.getAsJsonObject();
				String structure = entry.get("id").getAsString();
				String material = entry.get("material").getAsString();
				if (!material.equals(rules.get(structure))) return Set.of();
				historicalIds.add(structure);
				legacyMaterial.append(material);
			}
			Set<String> acceptedStructures = new HashSet<>(historicalIds);
			for (JsonElement structure : root.getAsJsonArray("added_structures")) {
				acceptedStructures.add(structure.getAsString());
			}
			// Taken together with the loop above, every historical id must be planned now, and
			// every planned id must be historical or listed in added_structures.
			if (!acceptedStructures.containsAll(rules.keySet())) return Set.of();
			// Only the manifest's tracked digests, sorted by Identifier, enter the legacy
			// material. added_worldgen entries are left out, and live bytes are not read here.
			for (Identifier key : tracked.keySet().stream().map(Identifier::parse).sorted().toList()) {
				legacyMaterial.append('|').append(key).append('=').append(tracked.get(key.toString()).getAsString());
			}
			// For scope "k|a", a stored entry "|r:E|b1" and tracked x:y=d1, legacyScope is
			// "|a|r:E|b1|x:y=d1", and each catalog_hashes entry is prefixed to it.
			String legacyScope = current.substring(current.indexOf('|')) + legacyMaterial;
			Set<String> result = new HashSet<>();
			for (JsonElement hash : root.getAsJsonArray("catalog_hashes")) {
				result.add(Catalog.sha((hash.getAsString() + legacyScope).getBytes(StandardCharsets.UTF_8)));
			}
			// The current form uses the live rule material followed by the live digest of every
			// resource, added ones included. Continuing the example with an added x:z=d2, it
			// becomes "|a|r:E|b1|x:y=d1|x:z=d2" and is hashed with current_catalog_hashes.
			StringBuilder currentHistory = new StringBuilder(current.substring(current.indexOf('|'))).append(ruleMaterial);
			for (Identifier key : beforeFirstUse.keySet().stream().sorted().toList()) {
				try (InputStream resourceStream = beforeFirstUse.get(key).open()) {
					currentHistory.append('|').append(key).append('=')
						.append(Catalog.sha(resourceStream.readAllBytes()));
				}
			}
			for (JsonElement hash : root.getAsJsonArray("current_catalog_hashes")) {
				result.add(Catalog.sha((hash.getAsString() + currentHistory).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(result);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Static members only; no instances are created.
	 */
	private HistoricalScopes() {
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0121.json.
	 */
	private static final String GEAR_FIXES_SHA =
			"5e40a8116d9fbdb4601b3ae5f76576dbf14f1498d4b1f4cb2e1eee34b3cc1a32";

	/**
	 * Same pipeline as metadataPredecessors over the 0121 history file, gated by GEAR_FIXES_SHA.
	 */
	private static Set<String> gearFixesPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0121.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(GEAR_FIXES_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0122.json.
	 */
	private static final String SERVER_FIXES_SHA =
			"0d86a65ce17f1822c414fc07bc33d25425b782e174a0de579fd88b71ca749b18";

	/**
	 * Same pipeline as metadataPredecessors over the 0122 history file, gated by SERVER_FIXES_SHA.
	 */
	private static Set<String> serverFixesPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0122.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(SERVER_FIXES_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0123.json.
	 */
	private static final String BOOK_MOSS_SHA =
			"8ee70e78090f194514d90f98bdd8d6752b801bfc50e05ebd2bbc93b001e32f1f";

	/**
	 * Same pipeline as metadataPredecessors over the 0123 history file, gated by BOOK_MOSS_SHA.
	 */
	private static Set<String> bookMossPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0123.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(BOOK_MOSS_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0124.json.
	 */
	private static final String NETHERITE_SHA =
			"34904b8ef9f160dc34e15a7e85b5ce4866048ae30abe49ab99071446f450d71c";

	/**
	 * Same pipeline as metadataPredecessors over the 0124 history file, gated by NETHERITE_SHA.
	 */
	private static Set<String> netheritePredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0124.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(NETHERITE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0125.json.
	 */
	private static final String BOOKS_EVENTS_SHA =
			"0c087d6c7b84bd874cb7b208603882e9a18a40dcfc6d460010b2a53ec1c8a776";

	/**
	 * Same pipeline as metadataPredecessors over the 0125 history file, gated by BOOKS_EVENTS_SHA.
	 */
	private static Set<String> booksEventsPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0125.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(BOOKS_EVENTS_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-aoa-round-history.json.
	 */
	private static final String AOA_ROUND_SHA =
			"eec4c770bd4dbc9b256c3640fb1f0720df33761cc1fd8d4ce3590456c0302552";

	/**
	 * Rewinds recorded byte changes before hashing. Every id in resource_changes must currently
	 * hash to its "to" value. The material then uses the recorded "from" digest for those ids and
	 * the live digest for all others.
	 */
	private static Set<String> aoaRoundPredecessors(
			String validatedCurrentScope,
			List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources,
			RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-aoa-round-history.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(AOA_ROUND_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			JsonObject changes = root.getAsJsonObject("resource_changes");
			for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
				// A changed id that is absent from the map, or whose live digest differs from
				// "to", voids the history.
				Resource resource = resources.get(Identifier.parse(entry.getKey()));
				if (resource == null) return Set.of();
				try (InputStream bytes = resource.open()) {
					if (!Catalog.sha(bytes.readAllBytes()).equals(entry.getValue().getAsJsonObject().get("to").getAsString())) return Set.of();
				}
			}
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				String digest;
				// Every resource is read even when its digest is then replaced. A resource now
				// hashing to t, listed as from f to t, contributes "|id=f".
				try (InputStream bytes = resources.get(id).open()) { digest = Catalog.sha(bytes.readAllBytes()); }
				if (changes.has(id.toString())) digest = changes.getAsJsonObject(id.toString()).get("from").getAsString();
				material.append('|').append(id).append('=').append(digest);
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-aoa-abyss-history.json.
	 */
	private static final String ABYSS_PRIVATE_HISTORY_SHA =
			"8a942a78b448aeb9857070adb61e9aa2dd6bb02cb7b7c5c5d6de839a0b935474";

	/**
	 * Hashes two views of the resources with worldgen_added_only removed. The first view uses the
	 * live digests and is paired with parent_round_catalogues. The second also rewinds
	 * public_0125_resource_changes to their "from" digests and is paired with
	 * public_0125_catalogues.
	 */
	private static Set<String> abyssPrivatePredecessors(
			ServerLevel level, String validatedCurrentScope, List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources, RegistryOps<JsonElement> operations
	) {
		// This check runs before the file is opened; the aoa3:abyss dimension itself always gets
		// an empty set.
		if (level.dimension().identifier().toString().equals("aoa3:abyss")) return Set.of();
		try (InputStream stream = HistoricalScopes.class.getResourceAsStream("/authority/reviewed-aoa-abyss-history.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(ABYSS_PRIVATE_HISTORY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			JsonObject added = root.getAsJsonObject("worldgen_added_only");
			JsonObject publicChanges = root.getAsJsonObject("public_0125_resource_changes");
			// A TreeMap keeps ids in Identifier order, so the later loop over preAbyss needs no
			// explicit sort.
			Map<Identifier, String> preAbyss = new java.util.TreeMap<>();
			for (Map.Entry<Identifier, Resource> entry : resources.entrySet()) {
				try (InputStream bytes = entry.getValue().open()) { preAbyss.put(entry.getKey(), Catalog.sha(bytes.readAllBytes())); }
			}
			for (Map.Entry<String, JsonElement> entry : added.entrySet()) {
				// remove both strips each added id and checks it. An absent id returns null, which
				// never equals the listed string, so it fails.
				if (!Objects.equals(preAbyss.remove(Identifier.parse(entry.getKey())), entry.getValue().getAsString())) return Set.of();
			}
			for (Map.Entry<String, JsonElement> entry : publicChanges.entrySet()) {
				// Public changes are checked against the digests left after removal, so an id that
				// was also an added resource reads null and fails.
				if (!Objects.equals(preAbyss.get(Identifier.parse(entry.getKey())), entry.getValue().getAsJsonObject().get("to").getAsString())) return Set.of();
			}
			StringBuilder builder = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned plan : planned) {
				builder.append('|').append(plan.rule().id()).append(':').append(Structure.DIRECT_CODEC.encodeStart(operations, plan.holder().value()).getOrThrow());
				plan.holder().value().biomes().stream().map(holder -> holder.unwrapKey().orElseThrow().identifier().toString()).sorted().forEach(biome -> builder.append('|').append(biome));
			}
			// Two copies of the shared prefix are made so the live view and the rewound view can
			// differ only in their resource digests.
			StringBuilder current = new StringBuilder(builder);
			StringBuilder publicPatch = new StringBuilder(builder);
			for (Map.Entry<Identifier, String> entry : preAbyss.entrySet()) {
				String id = entry.getKey().toString();
				current.append('|').append(id).append('=').append(entry.getValue());
				// For an id listed as from f to t, the current view appends "id=t" and the rewound
				// view appends "id=f"; all other ids are identical in both.
				publicPatch.append('|').append(id).append('=').append(publicChanges.has(id) ? publicChanges.getAsJsonObject(id).get("from").getAsString() : entry.getValue());
			}
			Set<String> result = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("parent_round_catalogues")) {
				result.add(Catalog.sha((digest.getAsString() + current).getBytes(StandardCharsets.UTF_8)));
			}
			for (JsonElement digest : root.getAsJsonArray("public_0125_catalogues")) {
				result.add(Catalog.sha((digest.getAsString() + publicPatch).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(result);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-aoa-barathos-history.json.
	 */
	private static final String BARATHOS_HISTORY_SHA =
			"3291f808fbef61d2c6a68889779d268ae301034a73b40feea7eeb1b448e4d196";

	/**
	 * Package-level entry, not called from uncachedPredecessors. It checks barathos profile files
	 * against the server's resources, strips barathos additions, and optionally strips abyss
	 * additions. It then hashes up to three resource views with their own catalogue arrays. It
	 * returns nothing for the aoa3:barathos dimension.
	 */
	static Set<String> barathosPrivatePredecessors(
			ServerLevel level, String validatedCurrentScope, List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources, RegistryOps<JsonElement> operations
	) {
		String realmId = level.dimension().identifier().toString();
		if (realmId.equals("aoa3:barathos")) return Set.of();
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-aoa-barathos-history.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(BARATHOS_HISTORY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			// The identity field must hold this exact string in addition to schema 1.
			if (root.get("schema").getAsInt() != 1 || !root.get("identity").getAsString().equals("root-aoa-barathos-private")) return Set.of();
			// Profile entries are looked up in the server's resource manager, not in the passed
			// map. Each one must exist and hash to its listed digest.
			for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("effective_profile_additions").entrySet()) {
				Optional<Resource> resource = level.getServer().getResourceManager().getResource(Identifier.parse(entry.getKey()));
				if (resource.isEmpty()) return Set.of();
				try (InputStream bytes = resource.orElseThrow().open()) {
					if (!Catalog.sha(bytes.readAllBytes()).equals(entry.getValue().getAsString())) return Set.of();
				}
			}
			Map<Identifier, String> preBarathos = new java.util.TreeMap<>();
			for (Map.Entry<Identifier, Resource> entry : resources.entrySet()) {
				try (InputStream bytes = entry.getValue().open()) { preBarathos.put(entry.getKey(), Catalog.sha(bytes.readAllBytes())); }
			}
			// preBarathos becomes the resource digests with every barathos addition removed and
			// verified.
			if (!removeReviewedAdditions(preBarathos, root.getAsJsonObject("barathos_worldgen_added_only"))) return Set.of();
			JsonObject abyssAdditions = root.getAsJsonObject("abyss_worldgen_added_only");
			// Abyss metadata counts as present when any listed abyss addition is still among the
			// remaining resources. Only then must all abyss additions be removable with matching
			// digests.
			boolean abyssReviewMetadata = abyssAdditions.keySet().stream().map(Identifier::parse)
					.anyMatch(preBarathos::containsKey);
			Map<Identifier, String> preAbyss = new java.util.TreeMap<>(preBarathos);
			if (abyssReviewMetadata && !removeReviewedAdditions(preAbyss, abyssAdditions)) return Set.of();
			StringBuilder builder = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned plan : planned) {
				builder.append('|').append(plan.rule().id()).append(':').append(Structure.DIRECT_CODEC.encodeStart(operations, plan.holder().value()).getOrThrow());
				plan.holder().value().biomes().stream().map(holder -> holder.unwrapKey().orElseThrow().identifier().toString()).sorted().forEach(biome -> builder.append('|').append(biome));
			}
			Set<String> result = new HashSet<>();
			// The abyss candidate view keeps abyss additions, so it uses preBarathos rather than
			// preAbyss.
			if (abyssReviewMetadata) appendBarathosPredecessors(result, root.getAsJsonArray("abyss_candidate3_catalogues"), builder, preBarathos);
			// In the aoa3:abyss dimension, only the abyss candidate hashes can be produced.
			if (!realmId.equals("aoa3:abyss")) {
				appendBarathosPredecessors(result, root.getAsJsonArray("skill_candidate5_catalogues"), builder, preAbyss);
				Map<Identifier, String> beforePublic0125 = new java.util.TreeMap<>(preAbyss);
				for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("public_0125_resource_changes").entrySet()) {
					Identifier id = Identifier.parse(entry.getKey());
					JsonObject change = entry.getValue().getAsJsonObject();
					// Each public change must currently hold its "to" digest and is replaced by
					// "from". A mismatch returns an empty set, dropping hashes already collected
					// in result.
					if (!Objects.equals(beforePublic0125.get(id), change.get("to").getAsString())) return Set.of();
					beforePublic0125.put(id, change.get("from").getAsString());
				}
				appendBarathosPredecessors(result, root.getAsJsonArray("public_0125_catalogues"), builder, beforePublic0125);
			}
			return Set.copyOf(result);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Removes each listed id from digests and returns false at the first id whose removed digest
	 * is absent or differs from the listed one. The map is already changed up to that point, so
	 * callers discard it when the result is false.
	 */
	private static boolean removeReviewedAdditions(Map<Identifier, String> digests, JsonObject additions) {
		for (Map.Entry<String, JsonElement> entry : additions.entrySet()) {
			if (!Objects.equals(digests.remove(Identifier.parse(entry.getKey())), entry.getValue().getAsString())) return false;
		}
		return true;
	}

	/**
	 * Appends "|id=digest" for each entry after the prefix and adds one hash per catalogue entry.
	 * Callers pass TreeMaps, so entries arrive in Identifier order.
	 */
	private static void appendBarathosPredecessors(Set<String> result, JsonArray catalogueDigests,
			CharSequence prefix, Map<Identifier, String> digests) {
		StringBuilder builder = new StringBuilder(prefix);
		for (Map.Entry<Identifier, String> entry : digests.entrySet()) {
			builder.append('|').append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (JsonElement digest : catalogueDigests) {
			result.add(Catalog.sha((digest.getAsString() + builder).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Expected digest of reviewed-aoa-creeponia-history.json.
	 */
	private static final String CREEPONIA_HISTORY_SHA =
			"c2b8bfa9f537ca8c6a1f4e148cd6dd68b6c719047ddabc7a3522edb1b7f7a5df";

	/**
	 * Package-level entry that peels resource layers in order: creeponia additions, then barathos,
	 * then abyss. Each peeled map is fed back through predecessors and
	 * barathosPrivatePredecessors, and sealed and catalogue views from this file are added. A
	 * later layer is peeled only when creeponiaHasReviewData finds a trace of it. The
	 * aoa3:creeponia dimension itself gets nothing.
	 */
	static Set<String> creeponiaPrivatePredecessors(
			ServerLevel level, String validatedCurrentScope, List<StructureAuthority.Planned> planned,
			Map<Identifier, Resource> resources, RegistryOps<JsonElement> operations
	) {
		String realmId = level.dimension().identifier().toString();
		if (realmId.equals("aoa3:creeponia")) return Set.of();
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-aoa-creeponia-history.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(CREEPONIA_HISTORY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			// The creeponia profile must match the server's resources before any layer is
			// considered.
			if (root.get("schema").getAsInt() != 1 || !root.get("identity").getAsString().equals("root-aoa-creeponia-private")
					|| !creeponiaProfilesMatch(level, root.getAsJsonObject("creeponia_effective_profile")))
				return Set.of();

			// The copies are TreeMaps so every resource view iterates in Identifier order, and the
			// caller's map is never modified.
			Map<Identifier, Resource> beforeCreeponia = new TreeMap<>(resources);
			if (!removeCreeponiaReviewedAdditions(beforeCreeponia, root.getAsJsonObject("creeponia_worldgen_added_only")))
				return Set.of();
			JsonObject barathosAdditions = root.getAsJsonObject("barathos_worldgen_added_only");
			Map<Identifier, Resource> beforeBarathos = new TreeMap<>(beforeCreeponia);
			// When barathos shows a trace, its profile must match and its additions must be
			// removable, or the whole result is empty. Without a trace, beforeBarathos stays equal
			// to beforeCreeponia.
			boolean creeponiaBarathosReviewed = creeponiaHasReviewData(level, barathosAdditions,
					root.getAsJsonObject("barathos_effective_profile"), beforeCreeponia, "aoa3:barathos");
			if (creeponiaBarathosReviewed && (!creeponiaProfilesMatch(level, root.getAsJsonObject("barathos_effective_profile"))
					|| !removeCreeponiaReviewedAdditions(beforeBarathos, barathosAdditions))) return Set.of();

			JsonObject abyssAdditions = root.getAsJsonObject("abyss_worldgen_added_only");
			Map<Identifier, Resource> beforeAbyss = new TreeMap<>(beforeBarathos);
			// The abyss layer is judged against beforeBarathos, so barathos additions are already
			// gone when abyss ones are looked for.
			boolean creeponiaAbyssReviewed = creeponiaHasReviewData(level, abyssAdditions,
					root.getAsJsonObject("abyss_effective_profile"), beforeBarathos, "aoa3:abyss");
			if (creeponiaAbyssReviewed && (!creeponiaProfilesMatch(level, root.getAsJsonObject("abyss_effective_profile"))
					|| !removeCreeponiaReviewedAdditions(beforeAbyss, abyssAdditions))) return Set.of();

			Set<String> result = new HashSet<>();
			// Each predecessors call installs its own READS map, so every ordinary history is
			// tried against the map without creeponia's additions.
			result.addAll(predecessors(level, validatedCurrentScope, planned, beforeCreeponia, operations));
			if (creeponiaBarathosReviewed) result.addAll(barathosPrivatePredecessors(level, validatedCurrentScope,
					planned, beforeCreeponia, operations));
			// The barathos dimension stops at the pre-creeponia views, and abyss stops before the
			// pre-abyss view.
			if (!realmId.equals("aoa3:barathos")) {
				if (creeponiaBarathosReviewed) result.addAll(predecessors(level, validatedCurrentScope, planned, beforeBarathos, operations));
				if (!realmId.equals("aoa3:abyss") && creeponiaAbyssReviewed)
					result.addAll(predecessors(level, validatedCurrentScope, planned, beforeAbyss, operations));
			}

			StringBuilder builder = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned plan : planned) {
				builder.append('|').append(plan.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, plan.holder().value()).getOrThrow());
				plan.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> builder.append('|').append(biome));
			}
			if (creeponiaBarathosReviewed) {
				for (JsonElement parent : root.getAsJsonArray("sealed_barathos_parents")) {
					JsonObject sealed = parent.getAsJsonObject();
					boolean includesAbyss = sealed.get("includes_abyss").getAsBoolean();
					// A sealed parent that includes abyss needs the abyss layer traced. One that
					// excludes abyss is skipped in the aoa3:abyss dimension.
					if ((includesAbyss && !creeponiaAbyssReviewed)
							|| (!includesAbyss && realmId.equals("aoa3:abyss"))) continue;
					Map<Identifier, Resource> sealedResources = new TreeMap<>(beforeCreeponia);
					// Sealed views start from beforeCreeponia, so barathos additions stay in.
					// Abyss additions are removed only for parents that exclude abyss.
					if (creeponiaAbyssReviewed && !includesAbyss
							&& !removeCreeponiaReviewedAdditions(sealedResources, abyssAdditions))
						return Set.of();
					appendCreeponiaScope(result, sealed.getAsJsonArray("catalogues"), builder, sealedResources, null);
				}
			}
			// The abyss candidate view keeps abyss additions and so uses beforeBarathos.
			if (creeponiaAbyssReviewed && !realmId.equals("aoa3:barathos")) {
				appendCreeponiaScope(result, root.getAsJsonArray("abyss_candidate3_catalogues"), builder, beforeBarathos, null);
			}
			if (!realmId.equals("aoa3:barathos") && !realmId.equals("aoa3:abyss")) {
				appendCreeponiaScope(result, root.getAsJsonArray("parent_round_catalogues"), builder, beforeAbyss, null);
				JsonObject publicChanges = root.getAsJsonObject("public_0125_resource_changes");
				for (Map.Entry<String, JsonElement> entry : publicChanges.entrySet()) {
					Resource resource = beforeAbyss.get(Identifier.parse(entry.getKey()));
					// A public change that is absent or no longer at its "to" digest returns the
					// hashes gathered so far, without the public_0125 ones.
					if (resource == null || !creeponiaDigest(resource).equals(
							entry.getValue().getAsJsonObject().get("to").getAsString())) return Set.copyOf(result);
				}
				// Passing publicChanges makes appendCreeponiaScope substitute each recorded "from"
				// digest without reading that resource.
				appendCreeponiaScope(result, root.getAsJsonArray("public_0125_catalogues"), builder, beforeAbyss, publicChanges);
			}
			return Set.copyOf(result);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Returns true when any of these holds: a listed addition is still in the layer's map, any
	 * profile resource exists on the server, or a level with the parent realm id is loaded.
	 */
	private static boolean creeponiaHasReviewData(ServerLevel level, JsonObject additions,
			JsonObject verifiedProfile, Map<Identifier, Resource> beforeLayer, String parentRealmId) {
		return additions.keySet().stream().map(Identifier::parse).anyMatch(beforeLayer::containsKey)
				|| verifiedProfile.keySet().stream().map(Identifier::parse)
						.anyMatch(id -> level.getServer().getResourceManager().getResource(id).isPresent())
				|| containsCreeponiaPredecessorRealm(level, parentRealmId);
	}

	/**
	 * Scans every loaded level for a dimension with exactly this id.
	 */
	private static boolean containsCreeponiaPredecessorRealm(ServerLevel level, String realmId) {
		for (ServerLevel predecessor : level.getServer().getAllLevels()) {
			if (predecessor.dimension().identifier().toString().equals(realmId)) return true;
		}
		return false;
	}

	/**
	 * True only if every profile id exists in the server's resource manager and hashes to its
	 * listed digest; an empty profile is true.
	 */
	private static boolean creeponiaProfilesMatch(ServerLevel level, JsonObject profile) throws Exception {
		for (Map.Entry<String, JsonElement> entry : profile.entrySet()) {
			Optional<Resource> resource = level.getServer().getResourceManager().getResource(Identifier.parse(entry.getKey()));
			if (resource.isEmpty() || !creeponiaDigest(resource.orElseThrow()).equals(entry.getValue().getAsString()))
				return false;
		}
		return true;
	}

	/**
	 * Works like removeReviewedAdditions but on Resource maps, reading bytes as it goes. The map
	 * is left partly changed on false.
	 */
	private static boolean removeCreeponiaReviewedAdditions(Map<Identifier, Resource> resources,
			JsonObject additions) throws Exception {
		for (Map.Entry<String, JsonElement> entry : additions.entrySet()) {
			Resource resource = resources.remove(Identifier.parse(entry.getKey()));
			if (resource == null || !creeponiaDigest(resource).equals(entry.getValue().getAsString())) return false;
		}
		return true;
	}

	/**
	 * Reads and hashes the resource on every call, bypassing the READS cache.
	 */
	private static String creeponiaDigest(Resource resource) throws Exception {
		try (InputStream stream = resource.open()) { return Catalog.sha(stream.readAllBytes()); }
	}

	/**
	 * Builds "|id=digest" for each resource in map order after the prefix and adds one hash per
	 * catalogue entry. For ids in retiredRealmChanges it uses the recorded "from" digest and does
	 * not read the resource.
	 */
	private static void appendCreeponiaScope(Set<String> result, JsonArray catalogueDigests,
			CharSequence prefix, Map<Identifier, Resource> resources,
			JsonObject retiredRealmChanges) throws Exception {
		// An empty catalogue returns before any resource is read, so unreadable resources cannot
		// fail that view.
		if (catalogueDigests.isEmpty()) return;
		StringBuilder builder = new StringBuilder(prefix);
		for (Map.Entry<Identifier, Resource> entry : resources.entrySet()) {
			String id = entry.getKey().toString();
			String digest = retiredRealmChanges != null && retiredRealmChanges.has(id)
					? retiredRealmChanges.getAsJsonObject(id).get("from").getAsString()
					: creeponiaDigest(entry.getValue());
			builder.append('|').append(id).append('=').append(digest);
		}
		for (JsonElement digest : catalogueDigests) {
			result.add(Catalog.sha((digest.getAsString() + builder).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Expected digest of reviewed-runium-ancient-history-0131.json.
	 */
	private static final String RUNIUM_ANCIENT_SHA =
		"b6108a852f0d1405a27adb3cb36b8b6438dbc6f8dc210a753a91805f9e2c5d57";

	/**
	 * Same pipeline as metadataPredecessors over the 0131 history file, gated by
	 * RUNIUM_ANCIENT_SHA.
	 */
	private static Set<String> runiumAncientPredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-runium-ancient-history-0131.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(RUNIUM_ANCIENT_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0132.json.
	 */
	private static final String ALCHEMY_SMELTERY_SHA =
		"6cf8167e4ce28b7abaeab0d666c7ffdbeeb723e4486c3a712429130742df34d1";

	/**
	 * Same pipeline as metadataPredecessors over the 0132 history file, gated by
	 * ALCHEMY_SMELTERY_SHA.
	 */
	private static Set<String> alchemySmelteryPredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0132.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(ALCHEMY_SMELTERY_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0133.json.
	 */
	private static final String DIVING_MAINTENANCE_SHA =
		"acd5ce7f5798a541671275c28ed0a0a28e9a6ad0f6fe8bdce5a3dc3e0eee9147";

	/**
	 * Same pipeline as metadataPredecessors over the 0133 history file, gated by
	 * DIVING_MAINTENANCE_SHA.
	 */
	private static Set<String> divingMaintenancePredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0133.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(DIVING_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0134.json.
	 */
	private static final String CORE_RAGE_MAINTENANCE_SHA =
		"d31fdd443d3245d12007118810fb3d4c2f89686f14006f351d85dad3edfcf11d";

	/**
	 * Same pipeline as metadataPredecessors over the 0134 history file, gated by
	 * CORE_RAGE_MAINTENANCE_SHA.
	 */
	private static Set<String> coreRageMaintenancePredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0134.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(CORE_RAGE_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0136.json.
	 */
	private static final String FIRE_GRAVE_MAINTENANCE_SHA =
		"6b886aff4c6ebb774a84329d02ee937fbf66422c46b30c2bf7c955ded6e57b4d";

	/**
	 * Same pipeline as metadataPredecessors over the 0136 history file, gated by
	 * FIRE_GRAVE_MAINTENANCE_SHA.
	 */
	private static Set<String> fireGraveMaintenancePredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0136.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(FIRE_GRAVE_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0137.json.
	 */
	private static final String ALIEN_SPEED_MAINTENANCE_SHA =
		"af1fa731f609714ae24ad9080a9759c7e35d202f3c82929bf3c5e2f45f017112";

	/**
	 * Same pipeline as metadataPredecessors over the 0137 history file, gated by
	 * ALIEN_SPEED_MAINTENANCE_SHA.
	 */
	private static Set<String> alienSpeedMaintenancePredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0137.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(ALIEN_SPEED_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	/**
	 * Expected digest of reviewed-maintenance-history-0135.json.
	 */
	private static final String NIGHT_VISION_MAINTENANCE_SHA =
		"bf04c99e4d7e58d21fee507f322139da029b2e14cbad54185f1b25fcf7a84279";

	/**
	 * Same pipeline as metadataPredecessors over the 0135 history file, gated by
	 * NIGHT_VISION_MAINTENANCE_SHA.
	 */
	private static Set<String> nightVisionMaintenancePredecessors(
		String validatedCurrentScope,
		List<StructureAuthority.Planned> planned,
		Map<Identifier, Resource> resources,
		RegistryOps<JsonElement> operations
	) {
		try (InputStream stream = HistoricalScopes.class
				.getResourceAsStream("/authority/reviewed-maintenance-history-0135.json")) {
			if (stream == null) return Set.of();
			byte[] raw = stream.readAllBytes();
			if (!Catalog.sha(raw).equals(NIGHT_VISION_MAINTENANCE_SHA)) return Set.of();
			JsonObject root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.get("schema").getAsInt() != 1) return Set.of();
			StringBuilder material = new StringBuilder(validatedCurrentScope.substring(validatedCurrentScope.indexOf('|')));
			for (StructureAuthority.Planned entry : planned) {
				material.append('|').append(entry.rule().id()).append(':')
						.append(Structure.DIRECT_CODEC.encodeStart(operations, entry.holder().value()).getOrThrow());
				entry.holder().value().biomes().stream()
						.map(holder -> holder.unwrapKey().orElseThrow().identifier().toString())
						.sorted()
						.forEach(biome -> material.append('|').append(biome));
			}
			for (Identifier id : resources.keySet().stream().sorted().toList()) {
				material.append('|').append(id).append('=').append(resourceDigest(resources.get(id)));
			}
			Set<String> hashes = new HashSet<>();
			for (JsonElement digest : root.getAsJsonArray("catalog_hashes")) {
				hashes.add(Catalog.sha((digest.getAsString() + material).getBytes(StandardCharsets.UTF_8)));
			}
			return Set.copyOf(hashes);
		} catch (Exception ignored) {
			return Set.of();
		}
	}
}
