/*
 * Decides whether a world may inherit Authority history from a reviewed predecessor that had only
 * some of the three AoA realms. inspect loads the bundled audited catalogue, requires every union
 * realm to be loaded with a matching generator, and returns a Review. reviewedParents checks the
 * pinned review resource and the current worldgen and profile digests, then rebuilds each reviewed
 * parent's worldgen stack. A successful Review then answers predecessors(), which combines each
 * parent's catalogue pins with a base stack into digests. publicationRank orders levels so that
 * additive realms come before non-additive ones.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;

final class AoaRealmUnionHistory {
    /**
     * This identity must appear both in the audited catalogue's union block and in the review
     * resource itself.
     */
    static final String RELEASE = "root-aoa-abyss-barathos-creeponia-private";
    private static final String REVIEW_PATH = "/authority/reviewed-aoa-three-realm-union.json";
    /**
     * The same pin is compared with the catalogue's history_sha256 field and with the digest of
     * the review resource's raw bytes.
     */
    private static final String REVIEW_SHA = "e129a20833e1cfff6dece14638ab72cd301afddf8c382f6c868d3bf3db06b684";
    private static final String CATALOGUE_MARKER = "aoa_three_realm_union_review";
    /**
     * List position defines rank: abyss is 1, barathos is 2 and creeponia is 3, and any other
     * dimension is 0.
     */
    private static final List<String> ORDER = List.of(
        "aoa3:abyss", "aoa3:barathos", "aoa3:creeponia");

    /**
     * One reviewed predecessor: the union realms that were live in it, its client and server
     * catalogue pins, and its rebuilt worldgen stack as a suffix string.
     */
    private record Parent(Set<String> realms, Set<String> catalogues,
        String worldgenSuffix) {
    }

    /**
     * requested false means no union check applies, a non-null error means the union was rejected,
     * and parents are filled only when the review succeeded.
     */
    static final class Review {
        private final boolean requested;
        private final String error;
        private final List<Parent> parents;

        private Review(boolean requested, String error, List<Parent> parents) {
            this.requested = requested;
            this.error = error;
            this.parents = parents;
        }

        boolean requested() { return requested; }
        String error() { return error; }

        /**
         * Keeps requested true but drops all parents, so a rejected review always yields an empty
         * predecessor set.
         */
        Review reject(String error) {
            return new Review(true, error, List.of());
        }

        /**
         * Each result is the Catalog.sha digest of a catalogue pin, followed by baseStack and the
         * parent's suffix. Non-union realms (rank 0) match every parent. aoa3:creeponia matches
         * none, because reviewedParents refuses any parent that lists it.
         */
        Set<String> predecessors(String realm, String baseStack) {
            if (!requested || error != null) return Set.of();
            Set<String> out = new HashSet<>();
            for (Parent parent : parents) {
                // A union realm only matches parents in which it was already live.
                if (rank(realm) > 0 && !parent.realms.contains(realm)) continue;
                String stack = baseStack + parent.worldgenSuffix;
                for (String catalogue : parent.catalogues)
                    out.add(Catalog.sha((catalogue + stack)
                        .getBytes(StandardCharsets.UTF_8)));
            }
            return Set.copyOf(out);
        }
    }

    private AoaRealmUnionHistory() {}

    static int rank(String dimension) { return ORDER.indexOf(dimension) + 1; }

    static List<String> realms() { return ORDER; }

    /**
     * Additive union realms get 1 to 3, other union realms get 4 to 6, and non-union levels get 0.
     * For example, barathos outside the additive set gives 3 + 2 = 5.
     */
    static int publicationRank(ServerLevel level, Set<String> additive) {
        String dimension = level.dimension().identifier().toString();
        int rank = rank(dimension);
        if (rank == 0) return 0;
        return additive.contains(dimension) ? rank : ORDER.size() + rank;
    }

    static Review inspect(MinecraftServer server, Catalog catalog,
            List<ServerLevel> levels) {
        // Only union realms are kept, keyed by dimension id, so the size check below counts loaded
        // union realms.
        Map<String, ServerLevel> worlds = new HashMap<>();
        for (ServerLevel level : levels) {
            String dimension = level.dimension().identifier().toString();
            if (rank(dimension) > 0) worlds.put(dimension, level);
        }
        try (InputStream raw =
                AoaRealmUnionHistory.class.getResourceAsStream(
                    "/authority/audited-catalog.json")) {
            if (raw == null) return new Review(true, "Missing Authority union catalogue", List.of());
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                raw, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject review = root.getAsJsonObject(CATALOGUE_MARKER);
            // Without a reviewed union and with not every realm loaded,
            // no union review is requested.
            if (review == null && worlds.size() < ORDER.size())
                return new Review(false, null, List.of());
            // The catalogue's own hash must match the digest of the re-serialised root, and all
            // three realms must be loaded. If a field is absent, get returns null and the call on
            // it throws into the catch below.
            if (!catalog.verified() || !catalog.hash.equals(Catalog.sha(
                    root.toString().getBytes(StandardCharsets.UTF_8)))
                    || review == null || !REVIEW_SHA.equals(review
                        .get("history_sha256").getAsString())
                    || !RELEASE.equals(review.get("identity").getAsString())
                    || !worlds.keySet().containsAll(ORDER))
                return new Review(true, "Unreviewed or incomplete three-realm Authority union", List.of());
            // The generator checks are indexed by ORDER, so reordering ORDER would pair a realm
            // with the wrong source check.
            if (!AoaAbyssSource.generator(worlds.get(ORDER.get(0)), catalog)
                    || !AoaBarathosSource.generator(worlds.get(ORDER.get(1)), catalog)
                    || !AoaCreeponiaSource.generator(worlds.get(ORDER.get(2)), catalog))
                return new Review(true, "Three-realm union producer or native profile does not match", List.of());
            return new Review(true, null, reviewedParents(server, root));
        } catch (Exception ignored) {
            return new Review(true, "Cannot verify the three-realm Authority history manifest", List.of());
        }
    }

    /**
     * Throws on any mismatch. inspect turns that into an error, so a partly verified history never
     * yields parents.
     */
    private static List<Parent> reviewedParents(MinecraftServer server,
            JsonObject audited) throws Exception {
        byte[] rawReview;
        try (InputStream raw = AoaRealmUnionHistory.class
                .getResourceAsStream(REVIEW_PATH)) {
            if (raw == null) throw new IllegalStateException("Missing reviewed union ancestry");
            rawReview = raw.readAllBytes();
        }
        // The digest is taken over the raw bytes before parsing, so even a change in whitespace
        // counts as a change.
        if (!REVIEW_SHA.equals(Catalog.sha(rawReview)))
            throw new IllegalStateException("Changed reviewed union ancestry");
        JsonObject review = JsonParser.parseString(new String(
            rawReview, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject additive = review.getAsJsonObject("additive_realms");
        // additive_realms must name exactly the three union realms, no more and no fewer.
        if (review.get("schema").getAsInt() != 1
                || !RELEASE.equals(review.get("identity").getAsString())
                || !additive.keySet().equals(Set.copyOf(ORDER)))
            throw new IllegalStateException("Unknown union ancestry schema");
        // Sorted by identifier, so the suffix built from copies of this map is deterministic.
        Map<Identifier, String> predecessorWorldgen = new TreeMap<>();
        ResourceManager resources = server.getResourceManager();
        // Digests every worldgen JSON that the current resource manager exposes, across all
        // namespaces.
        for (var resource : resources.listResources("worldgen",
                id -> id.getPath().endsWith(".json")).entrySet()) {
            try (InputStream raw = resource.getValue().open()) {
                predecessorWorldgen.put(resource.getKey(),
                    Catalog.sha(raw.readAllBytes()));
            }
        }
        JsonObject audit = audited.getAsJsonObject("resources");
        for (String realm : ORDER) {
            JsonObject block = additive.getAsJsonObject(realm);
            for (var entry : block.getAsJsonObject("worldgen").entrySet()) {
                String identifier = entry.getKey();
                String sha = entry.getValue().getAsString();
                // Each declared addition must match both the live resource digest and the audited
                // catalogue. A missing audit entry throws a NullPointerException.
                if (!sha.equals(predecessorWorldgen.get(
                        Identifier.parse(identifier)))
                        || !sha.equals(audit.get(identifier).getAsString()))
                    throw new IllegalStateException("Changed union worldgen addition " + identifier);
            }
            for (var entry : block.getAsJsonObject("effective_profile").entrySet()) {
                String path = entry.getKey(), sha = entry.getValue().getAsString();
                // orElseThrow fails when the profile resource is absent, which also aborts the
                // whole review.
                try (InputStream raw = resources.getResource(
                        Identifier.parse(path)).orElseThrow().open()) {
                    if (!sha.equals(audit.get(path).getAsString())
                            || !sha.equals(Catalog.sha(raw.readAllBytes())))
                        throw new IllegalStateException("Changed union effective profile " + path);
                }
            }
        }
        List<Parent> parents = new ArrayList<>();
        for (JsonElement item : review.getAsJsonArray("reviewed_parent_catalogues")) {
            JsonObject block = item.getAsJsonObject();
            Set<String> realms = new HashSet<>();
            for (JsonElement realm : block.getAsJsonArray("live_realms"))
                realms.add(realm.getAsString());
            // A predecessor may only list known realms and never Creeponia.
            if (!ORDER.containsAll(realms)
                    || realms.contains("aoa3:creeponia"))
                throw new IllegalStateException("Unreviewed predecessor realm set");
            // The parent's stack starts from the current worldgen minus the additions of realms
            // that were not live in that parent.
            NavigableMap<Identifier, String> base =
                new TreeMap<>(predecessorWorldgen);
            for (String realm : ORDER) {
                if (realms.contains(realm)) continue;
                for (String resource : additive.getAsJsonObject(realm)
                        .getAsJsonObject("worldgen").keySet())
                    base.remove(Identifier.parse(resource));
            }
            boolean matches = true;
            // Walks changed resources backwards: each entry's "to" must equal the current value,
            // which is then replaced by "from" to recover the parent's digest.
            for (var entry : block.getAsJsonObject(
                    "reverse_source_worldgen").entrySet()) {
                Identifier id = Identifier.parse(entry.getKey());
                JsonObject pair = entry.getValue().getAsJsonObject();
                if (!pair.get("to").getAsString().equals(base.get(id))) {
                    matches = false;
                    break;
                }
                base.put(id, pair.get("from").getAsString());
            }
            // A parent whose reverse mapping does not fit today's worldgen is skipped silently
            // rather than failing the review.
            if (!matches) continue;
            Set<String> catalogues = new HashSet<>();
            JsonObject roles = block.getAsJsonObject("role_catalogues");
            // Exactly the two roles client and server are required, so every accepted parent
            // contributes two pins.
            if (!roles.keySet().equals(Set.of("client", "server")))
                throw new IllegalStateException("Missing source-owned client or server catalogue");
            for (var role : roles.entrySet()) {
                String sha = role.getValue().getAsString();
                // The pin must be exactly 64 lowercase hexadecimal characters; uppercase pins are
                // rejected.
                if (!sha.matches("[0-9a-f]{64}"))
                    throw new IllegalStateException("Malformed reviewed catalogue pin");
                catalogues.add(sha);
            }
            parents.add(new Parent(Set.copyOf(realms), Set.copyOf(catalogues),
                suffix(base)));
        }
        return List.copyOf(parents);
    }

    /**
     * Emits "|id=digest" for each entry in key order, so two parents with equal stacks produce
     * identical suffixes. An empty map gives an empty string.
     */
    private static String suffix(NavigableMap<Identifier, String> stack) {
        StringBuilder out = new StringBuilder();
        for (var entry : stack.entrySet())
            out.append('|').append(entry.getKey()).append('=')
                .append(entry.getValue());
        return out.toString();
    }
}
