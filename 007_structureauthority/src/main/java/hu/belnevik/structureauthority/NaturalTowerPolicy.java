/*
 * Loads the surface tower policy once, from the config file or, when that is missing, from the
 * bundled resource, which is then written to the config path. It validates the policy before
 * publishing it, and keeps a SHA-256 of the exact text as its fingerprint. Accessors expose the
 * spawn and tower distances and the biome and provider allow lists. The class also derives the
 * legacy per-chunk seed and the distance test.
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Random;

public final class NaturalTowerPolicy {
    /**
     * Volatile so that other threads see the published object; the accessors throw
     * NullPointerException if load never succeeded.
     */
    private static volatile JsonObject config;
    private static volatile String fingerprint = "unloaded";

    static void load() {
        try {
            Path path = Path.of("config/structure-authority-towers.json");
            String text;
            if (Files.exists(path)) {
                text = Files.readString(path);
            } else {
                try (InputStream stream = NaturalTowerPolicy.class.getResourceAsStream("/authority/natural-tower-policy.json")) {
                    text = new String(Objects.requireNonNull(stream).readAllBytes(), StandardCharsets.UTF_8);
                }
                Files.createDirectories(path.getParent());
                Files.writeString(path, text);
            }
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            // Rejects any schema other than 1, any non-zero underground chance, or a false legacy
            // flag; a missing key throws and is wrapped below.
            if (json.get("schema").getAsInt() != 1 || json.get("underground_chance").getAsInt() != 0
                || !json.get("legacy_biome_sample_uses_chunk_coordinates").getAsBoolean()) {
                throw new IllegalArgumentException("Unknown or underground tower policy");
            }
            if (json.get("minimum_distance_from_spawn").getAsInt() < 0
                || json.get("minimum_distance_between_towers").getAsInt() < 0) {
                throw new IllegalArgumentException("Negative tower distance");
            }
            // Assigned only after validation, so a failed load keeps the earlier values.
            config = json;
            fingerprint = Catalog.sha(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load reviewed surface tower policy", exception);
        }
    }

    public static String fingerprint() {
        return fingerprint;
    }

    static int spawnDistance() {
        return config.get("minimum_distance_from_spawn").getAsInt();
    }

    static int towerDistance() {
        return config.get("minimum_distance_between_towers").getAsInt();
    }

    static boolean biome(String id) {
        JsonObject map = config.getAsJsonObject("biome_spawn_allowed");
        // Biomes not listed are allowed, while providers not listed are denied.
        return !map.has(id) || map.get(id).getAsBoolean();
    }

    static boolean provider(String id) {
        JsonObject map = config.getAsJsonObject("provider_allowed");
        return map.has(id) && map.get(id).getAsBoolean();
    }

    public static long seed(long worldSeed, int chunkX, int chunkZ) {
        Random random = new Random(worldSeed);
        long xMultiplier = random.nextLong();
        long zMultiplier = random.nextLong();
        // The two multipliers come from a Random seeded with the world seed and are shifted right
        // by 3; products overflow silently, and chunk (0, 0) always yields the world seed itself.
        return ((xMultiplier >> 3) * chunkX + (zMultiplier >> 3) * chunkZ) ^ worldSeed;
    }

    static boolean close(int x, int z, int targetX, int targetZ, int distance) {
        // Strictly less than: a point exactly 160 blocks away, such as (160, 0) from (0, 0), does
        // not count as close.
        return Math.hypot((double) x - targetX, (double) z - targetZ) < distance;
    }

    private NaturalTowerPolicy() {
    }
}
