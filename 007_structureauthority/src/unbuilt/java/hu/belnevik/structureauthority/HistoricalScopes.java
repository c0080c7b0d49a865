/*
 * Computes a set of accepted predecessor digests for the current structure setup by replaying
 * bundled JSON manifests against the live state. Each manifest is read from the classpath and must
 * match a pinned digest and schema 1. Each of its listed catalog_hashes is then combined with a
 * string built from three parts: the fingerprint tail, every planned structure's encoded form with
 * its sorted biome ids, and the sorted override resources with their content digests. The legacy
 * manifest also checks the level's dimension, every override's bytes and each rule's scope, and it
 * produces two families of digests. predecessors unions all results, and a manifest that is
 * missing, altered or fails to process adds nothing.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Holds only static helpers and keeps no state between calls; every method reads its manifest and
 * the live inputs fresh on each call.
 */
final class HistoricalScopes {
    /**
     * Expected Catalog.sha digests of the raw manifest bytes, one per replay method. Each method
     * compares the bytes it read against its constant before parsing. Editing a manifest without
     * updating its constant makes that method return an empty set rather than fail.
     */
    private static final String METADATA_SHA = "57a03961dd626f8c193ef0db83cb36dea151159ca2989baea3d7bff9766b704b";
    private static final String LOGGING_MAINTENANCE_SHA = "493e52f8878f519a2f7645495fff6003838773d14860d6a366f66f8ab6071ff1";
    private static final String HUNTER_MAINTENANCE_SHA = "cdf038a84ac0d30c85c5435f6270367a5040fd1151795c5518ba26295e65d587";
    private static final String ITEM_MAINTENANCE_SHA = "fa73aab978d22fdec9162ab8913ae930710538da85be0d0a07fe82614447476b";
    private static final String DISPLAY_MAINTENANCE_SHA = "1624a640001e16224501f5b8f0fd01f9f8dbb7e527aafc2542204be205526229";
    private static final String LOOT_QUALITY_SHA = "e32e32e82dd73c7d8965ace59a7201ca300d231f2c96c03f1d03fd22d4b6ea0b";
    private static final String STORAGE_CYCLE_SHA = "249d293cb4f907a47108615489d9bd97128c49cc295897345625d81e17283f86";
    private static final String FLUID_DISPLAY_SHA = "af4cf3783098c8a9c3ab7c5b82a67b9b155118f6af3453be28dd4010a1a288cc";
    private static final String VAMPIRIC_SHA = "392ab169fca5f97eb775827cfa40d9fc922ebfa61fae55faeb0026c9382d4be8";
    private static final String RELIQUARY_SHA = "80ca5df785cfa808be3103ca92cc50e0946f411a74f2e316d739d2fbb3cfe6c4";
    private static final String FIX_BATCH_SHA = "2f5ce59adc438194538882f755210c28c7985a72d32833e5f48705fca65cbafa";
    private static final String FORGE_BOOK_SHA = "beacf46f0dab805095f4a7bd1425c076e9117c666dc6087ac09def29a90909c7";
    private static final String FORGE_BOOK_ITEM_SHA = "1621281e1b41126cfee76f9ba6f4e224e9e08c2953e74ddb29f4251ada988561";
    private static final String BLOCK_GROUND_SHA = "d5e19f9f5f774f88b1b5513ea10b849bd2487f3dccd9afbe7b024a1feb0e87d3";
    private static final String COMPACT_BOOK_SHA = "16bc8fecbb11f5a6541e15a732b87c3858902601889ce62e173bc880717f6fac";
    private static final String MODIFIER_MINING_SHA = "b904c248086d4603d889ad88a4875352c10925c38f81bdfd3b8f822c41220683";
    private static final String THREE_LEVEL_SHA = "01465719fa4afd4b0c3bd14201532cbb5aae209deaf807f5076ce9c5d6cf1d10";
    private static final String WORKSHOP_SHA = "3d54c487aaeda6b40cb94a9c82111b90e666fd012d73007686b05d37d9cdb53b";
    /**
     * Pinned digest for the manifest read by legacyPredecessors, the only one that also carries
     * per-dimension materials and per-resource digests.
     */
    private static final String MANIFEST_SHA = "fc1331152ec325f41646865540e610a99a8caee5d9b0d38dbf735bfacb8e0da1";

    /**
     * Unions the digests from the legacy check and from each manifest replay. The sources are
     * independent: each catches its own failures and returns an empty set, so one broken manifest
     * never hides another's results. The whole call returns an empty set when no source applies.
     * The level is passed only to the legacy check, which needs the current dimension.
     */
    static Set<String> predecessors(ServerLevel level, String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        // The legacy result seeds the mutable set and every later call only adds to it, so call
        // order does not change the outcome; a digest produced by several manifests appears once.
        Set<String> hashes = new HashSet<>(legacyPredecessors(level, fingerprint, planned, overrides, ops));
        hashes.addAll(metadataPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(loggingMaintenancePredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(hunterMaintenancePredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(itemMaintenancePredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(displayMaintenancePredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(lootQualityPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(storageCyclePredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(fluidDisplayPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(vampiricPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(reliquaryPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(fixBatchPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(forgeBookPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(forgeBookItemPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(blockGroundPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(compactBookPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(modifierMiningPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(threeLevelPredecessors(fingerprint, planned, overrides, ops));
        hashes.addAll(workshopPredecessors(fingerprint, planned, overrides, ops));
        // Set.copyOf returns an unmodifiable set, so callers cannot add to the result.
        return Set.copyOf(hashes);
    }

    /**
     * Replays the metadata manifest. After the pinned digest and schema checks it rebuilds a
     * description of the current setup and hashes each listed catalog hash with it. For a manifest
     * listing h1 and h2 and a built string S, the result holds Catalog.sha of the UTF-8 bytes of
     * h1+S and of h2+S. An empty catalog_hashes array gives an empty set.
     */
    private static Set<String> metadataPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        // The leading slash makes the path absolute on the classpath rather than relative to this
        // class's package; getResourceAsStream returns null when the resource is not bundled.
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-metadata-history-0111.json")) {
            // A missing manifest means no predecessors from this source, not an error.
            if (stream == null) {
                return Set.of();
            }
            // The bytes are read once and reused for both the digest check and parsing, so the
            // parsed text is exactly the text that was checked.
            byte[] bytes = stream.readAllBytes();
            // Any change to the manifest bytes, even in whitespace, changes the digest and
            // disables this source.
            if (!Catalog.sha(bytes).equals(METADATA_SHA)) {
                return Set.of();
            }
            // Parsing expects a JSON object at the top level; an array or malformed text throws,
            // and the handler below turns that into an empty set.
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only schema 1 is understood. A missing schema field makes get return null, and the
            // resulting exception also ends in an empty set.
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            // Keeps the fingerprint from its first '|' onward, so whatever comes before that bar
            // never enters the hashed string. For "abc|x|y" the builder starts as "|x|y". A
            // fingerprint with no '|' gives indexOf -1, substring throws, and the method returns
            // an empty set.
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                // Each planned structure adds "|<rule id>:<encoded structure>", where the encoding
                // is the JSON form produced by DIRECT_CODEC under the given ops. getOrThrow turns
                // an encoding error into an exception, which empties the result. Segments follow
                // the order of planned, so reordering that list changes every digest.
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                // Biome ids are sorted as strings before they are appended, so the text does not
                // depend on the holder set's iteration order. A biome holder without a registry
                // key makes orElseThrow throw and the method return an empty set.
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            // Overrides are visited in sorted Identifier order, so the same overrides always yield
            // the same text whatever the map's iteration order.
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                // Each override is read fully and closed by this try block. Only its content
                // digest enters the string, as "|<id>=<digest>". A resource that fails to open
                // throws, and the outer handler catches it.
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            // Each manifest hash is placed before the shared string, so a manifest of n hashes
            // yields at most n digests, and duplicate entries in the array collapse to one. An
            // element that is a JSON object makes getAsString throw and empties the whole result.
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Same replay as the metadata one, applied to the maintenance manifest ending 0112 and pinned
     * by LOGGING_MAINTENANCE_SHA. The setup string is rebuilt inside this method instead of being
     * shared, so the structures are encoded and the overrides read again for this manifest alone.
     */
    private static Set<String> loggingMaintenancePredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0112.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(LOGGING_MAINTENANCE_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            // An empty planned list and an empty override map leave the string as the bare
            // fingerprint tail; the digests then depend only on the fingerprint and the manifest's
            // hashes.
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0113 against HUNTER_MAINTENANCE_SHA. It builds the same setup
     * text as the other replays, so a manifest with the same catalog hashes would produce the same
     * digests and add nothing new to the union.
     */
    private static Set<String> hunterMaintenancePredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0113.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(HUNTER_MAINTENANCE_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                // A structure with no biomes adds only its rule segment, with no trailing bar
                // after the encoded structure.
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0114 against ITEM_MAINTENANCE_SHA. A pinned-digest mismatch, a
     * wrong schema or any thrown exception makes this source contribute an empty set.
     */
    private static Set<String> itemMaintenancePredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0114.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(ITEM_MAINTENANCE_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            // Only keys present in overrides are read. Each value must open; a key mapped to null
            // makes open throw and empties the result.
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0115 against DISPLAY_MAINTENANCE_SHA, producing one digest per
     * distinct listed catalog hash.
     */
    private static Set<String> displayMaintenancePredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0115.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(DISPLAY_MAINTENANCE_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                // Duplicate rule ids in planned are each appended in turn. No check applies to
                // them here, whereas the legacy replay rejects duplicates whose scopes differ.
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0116 against LOOT_QUALITY_SHA, with the same fingerprint tail,
     * structure and override steps as the other replays.
     */
    private static Set<String> lootQualityPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0116.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(LOOT_QUALITY_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            // Taken together the string reads: fingerprint tail, then
            // "|rule:encoding|biomeA|biomeB" per structure, then "|id=digest" per override. The
            // legacy replay builds this same layout for its current_catalog_hashes family.
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0117 against STORAGE_CYCLE_SHA. Every early return comes before
     * the setup text is built, so rejected manifests never open an override.
     */
    private static Set<String> storageCyclePredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0117.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            // A digest mismatch returns before any parsing or structure encoding, so a stale
            // manifest costs only one read and one digest.
            if (!Catalog.sha(bytes).equals(STORAGE_CYCLE_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0118 against FLUID_DISPLAY_SHA. The result is empty unless the
     * manifest passes both the pinned digest and the schema check.
     */
    private static Set<String> fluidDisplayPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0118.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(FLUID_DISPLAY_SHA)) {
                return Set.of();
            }
            // The bytes are decoded explicitly as UTF-8, so the parsed text does not depend on the
            // platform's default charset.
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest ending 0119 against VAMPIRIC_SHA and returns one digest per distinct
     * catalog hash it lists.
     */
    private static Set<String> vampiricPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-0119.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(VAMPIRIC_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            // Catalog hashes are read as strings and used unchanged as prefixes; their format is
            // not checked here, so any text in the array is hashed as given.
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01110 against RELIQUARY_SHA, with the same steps
     * as the other maintenance replays.
     */
    private static Set<String> reliquaryPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01110.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(RELIQUARY_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            // A fresh HashSet per manifest is copied into an unmodifiable set before it is
            // returned, so the caller's addAll reads it without changing it.
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01111 against FIX_BATCH_SHA.
     */
    private static Set<String> fixBatchPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01111.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(FIX_BATCH_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            // The string starts with the fingerprint tail, so the digests change whenever anything
            // after the first bar of the fingerprint changes, even when the structures and
            // overrides are identical.
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01112 against FORGE_BOOK_SHA. Only the bundled
     * file and its pinned digest differ from the neighbouring replays.
     */
    private static Set<String> forgeBookPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01112.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(FORGE_BOOK_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            // Sorting uses Identifier's own ordering, the same ordering the legacy replay uses for
            // its override string.
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01113 against FORGE_BOOK_ITEM_SHA. Any failure
     * while building the setup text empties this method's result only.
     */
    private static Set<String> forgeBookItemPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01113.json")) {
            if (stream == null) {
                return Set.of();
            }
            // The whole stream has already been read into memory, so the resource is closed when
            // the try block exits, whichever return is taken.
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(FORGE_BOOK_ITEM_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01114 against BLOCK_GROUND_SHA.
     */
    private static Set<String> blockGroundPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01114.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(BLOCK_GROUND_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            // A failure while reading one override discards the digests for every hash in this
            // manifest, not just one entry.
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01115 against COMPACT_BOOK_SHA, producing digests
     * only when all three gates pass: a bundled file, a matching digest and schema 1.
     */
    private static Set<String> compactBookPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01115.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(COMPACT_BOOK_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01116 against MODIFIER_MINING_SHA.
     */
    private static Set<String> modifierMiningPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01116.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(MODIFIER_MINING_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            // The list is walked as given and not sorted, unlike the biomes and overrides, so the
            // caller's ordering of planned is part of what the digests bind.
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01117 against THREE_LEVEL_SHA.
     */
    private static Set<String> threeLevelPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01117.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(THREE_LEVEL_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            // Every catalog hash is combined with the same built string, so the manifest's list
            // order does not matter; only its distinct values do.
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the manifest named with the suffix 01118 against WORKSHOP_SHA, the last source
     * unioned by predecessors.
     */
    private static Set<String> workshopPredecessors(String fingerprint, List<StructureAuthority.Planned> planned,
            Map<Identifier, Resource> overrides, RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class.getResourceAsStream(
                "/authority/reviewed-maintenance-history-01118.json")) {
            if (stream == null) {
                return Set.of();
            }
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(WORKSHOP_SHA)) {
                return Set.of();
            }
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) {
                return Set.of();
            }
            StringBuilder historical = new StringBuilder(fingerprint.substring(fingerprint.indexOf('|')));
            for (StructureAuthority.Planned structure : planned) {
                historical.append('|').append(structure.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, structure.holder().value()).getOrThrow());
                structure.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString()).sorted()
                        .forEach(biome -> historical.append('|').append(biome));
            }
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                try (InputStream override = overrides.get(id).open()) {
                    historical.append('|').append(id).append('=').append(Catalog.sha(override.readAllBytes()));
                }
            }
            Set<String> hashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                hashes.add(Catalog.sha((element.getAsString() + historical).getBytes(StandardCharsets.UTF_8)));
            }
            // Returning an unmodifiable copy keeps this method's result independent of the
            // caller's mutable accumulator.
            return Set.copyOf(hashes);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    /**
     * Replays the oldest manifest and returns digests only when the live setup matches it exactly.
     * It yields two families: catalog_hashes combined with a string built from the manifest's own
     * recorded materials and resource digests, and current_catalog_hashes combined with a string
     * built from the live structures and overrides. Any mismatch at any step returns an empty set,
     * never a partial result.
     */
    private static Set<String> legacyPredecessors(ServerLevel level, String fingerprint,
            List<StructureAuthority.Planned> planned, Map<Identifier, Resource> overrides,
            RegistryOps<JsonElement> ops) {
        try (InputStream stream = HistoricalScopes.class
                .getResourceAsStream("/authority/reviewed-history-v084.json")) {
            // Same missing-resource, pinned-digest and schema checks as the other replays, here
            // pinned by MANIFEST_SHA.
            if (stream == null) return Set.of();
            byte[] bytes = stream.readAllBytes();
            if (!Catalog.sha(bytes).equals(MANIFEST_SHA)) return Set.of();
            JsonObject root = JsonParser
                    .parseString(new String(bytes, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (root.get("schema").getAsInt() != 1) return Set.of();
            // dimensions maps a dimension id to an array of entries with id and material fields; a
            // level whose dimension is not listed gets no predecessors from this manifest.
            JsonObject dimensions = root.getAsJsonObject("dimensions");
            String currentDimension = level.dimension().identifier().toString();
            if (!dimensions.has(currentDimension)) return Set.of();
            // worldgen maps resource ids to recorded digests that also enter the catalog string.
            // added_worldgen maps further ids to digests that are only checked here and never
            // hashed into the first family.
            JsonObject catalog = root.getAsJsonObject("worldgen");
            JsonObject historicalResources = root.getAsJsonObject("added_worldgen");
            // The override count must equal the combined size of both maps; with the lookup below,
            // every override must then be listed in one of them. For example, 3 worldgen entries
            // and 1 added entry require exactly 4 overrides.
            if (overrides.size() != catalog.size() + historicalResources.size()) return Set.of();
            // Every loaded resource must match a hash recorded in the manifest.
            for (var entry : overrides.entrySet()) {
                String id = entry.getKey().toString();
                // worldgen entries take precedence; an id found in neither map gets null, and the
                // check fails.
                JsonElement binding = catalog.has(id) ? catalog.get(id) : historicalResources.get(id);
                if (binding == null) return Set.of();
                try (InputStream resourceStream = entry.getValue().open()) {
                    // Recorded digests are compared as exact strings with Catalog.sha output, so
                    // any difference in case or format fails the match.
                    if (!Catalog.sha(resourceStream.readAllBytes()).equals(binding.getAsString())) {
                        return Set.of();
                    }
                }
            }

            // current maps each rule id to its live scope string, and currentScope joins every
            // scope in planned order for the second family.
            Map<String, String> current = new HashMap<>();
            StringBuilder currentScope = new StringBuilder();
            for (StructureAuthority.Planned candidate : planned) {
                // A scope is "|<rule id>:<encoded structure>" followed by "|<biome>" for each
                // biome id in sorted order, the same per-structure text the other replays append.
                StringBuilder scope = new StringBuilder("|")
                        .append(candidate.rule().id()).append(':')
                        .append(Structure.DIRECT_CODEC.encodeStart(ops, candidate.holder().value()).getOrThrow());
                candidate.holder().value().biomes().stream()
                        .map(biome -> biome.unwrapKey().orElseThrow().identifier().toString())
                        .sorted()
                        .forEach(biome -> scope.append('|').append(biome));
                currentScope.append(scope);
                // A rule id may appear several times in planned only if every occurrence encodes
                // to the same scope. The first scope is kept and a later differing one rejects the
                // manifest, yet each occurrence still appends to currentScope.
                String old = current.putIfAbsent(candidate.rule().id(), scope.toString());
                if (old != null && !old.equals(scope.toString())) return Set.of();
            }
            StringBuilder catalogScope = new StringBuilder();
            Set<String> seen = new HashSet<>();
            // Entries are walked in manifest order, so the manifest and not planned decides the
            // order of materials in catalogScope.
            for (JsonElement element : dimensions.getAsJsonArray(currentDimension)) {
                JsonObject entry = element.getAsJsonObject();
                String id = entry.get("id").getAsString();
                String scope = entry.get("material").getAsString();
                // Each recorded material must equal the live scope for its id, character for
                // character. An id with no live structure gets null from current and fails this
                // comparison.
                if (!scope.equals(current.get(id))) return Set.of();
                // seen records which ids the manifest covers, so live rules that it does not
                // describe can be detected afterwards.
                seen.add(id);
                catalogScope.append(scope);
            }
            // added_structures lists ids that count as covered without a recorded material, so
            // they add nothing to catalogScope.
            for (JsonElement element : root.getAsJsonArray("added_structures")) {
                seen.add(element.getAsString());
            }
            // Every live rule id must be covered by a dimension entry or by added_structures;
            // otherwise the manifest does not describe this setup and yields nothing.
            if (!seen.containsAll(current.keySet())) return Set.of();
            // Only worldgen entries enter the catalog string, as "|<id>=<recorded digest>" in
            // sorted Identifier order. Identifier.parse throws on a malformed key, which empties
            // the result. Each live override has already matched its recorded digest, so these
            // values equal the live digests for those ids.
            for (Identifier id : catalog.keySet().stream().map(Identifier::parse).sorted().toList()) {
                catalogScope.append('|').append(id).append('=').append(catalog.get(id.toString()).getAsString());
            }

            // First family: fingerprint tail, then recorded materials, then recorded worldgen
            // digests. Resources and structures listed only as added do not affect these digests.
            String catalogFingerprint = fingerprint.substring(fingerprint.indexOf('|')) + catalogScope;
            Set<String> historicalHashes = new HashSet<>();
            for (JsonElement element : root.getAsJsonArray("catalog_hashes")) {
                historicalHashes.add(Catalog.sha((element.getAsString() + catalogFingerprint).getBytes(StandardCharsets.UTF_8)));
            }
            // Second family: fingerprint tail, then live scopes in planned order, then every
            // override's live digest in sorted order, added_worldgen ones included.
            String currentManifestFingerprint = fingerprint.substring(fingerprint.indexOf('|')) + currentScope;
            for (Identifier id : overrides.keySet().stream().sorted().toList()) {
                // Each override is opened and read again here rather than reusing the digests
                // computed in the check loop.
                try (InputStream resourceStream = overrides.get(id).open()) {
                    currentManifestFingerprint += "|" + id + '='
                            + Catalog.sha(resourceStream.readAllBytes());
                }
            }
            // Both families go into the same set, so a caller cannot tell which family a digest
            // came from.
            for (JsonElement element : root.getAsJsonArray("current_catalog_hashes")) {
                historicalHashes.add(Catalog.sha((element.getAsString() + currentManifestFingerprint).getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(historicalHashes);
        } catch (Exception ignored) {
            // Any exception, such as a missing manifest field, a codec error or an unreadable
            // resource, makes the legacy source contribute nothing.
            return Set.of();
        }
    }

    /**
     * The private constructor keeps the class from being instantiated; all its members are static.
     */
    private HistoricalScopes() {}
}
