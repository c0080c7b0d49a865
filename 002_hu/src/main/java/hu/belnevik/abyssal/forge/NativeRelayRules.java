/*
 * Loads relay tuning values from a JSON resource on the classpath and turns one entry into a
 * record of capacity, range, drain and transfer.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public record NativeRelayRules(int capacity, int range, float drain, float transfer) {

    /**
     * Read once when the class initializes. A missing or malformed resource throws there, so the
     * class fails to load.
     */
    private static final JsonObject ROOT = read();

    private static JsonObject read() {
        try (InputStream in = NativeRelayRules.class.getResourceAsStream("/META-INF/abyssal-relay-rules.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static NativeRelayRules forTier(boolean tiered, int tier) {
        // Tiered relays index the tiers array from 0, while plain relays read the normal object
        // and ignore tier.
        JsonObject value = tiered ? ROOT.getAsJsonArray("tiers").get(tier).getAsJsonObject() : ROOT.getAsJsonObject("normal");
        return new NativeRelayRules(
            value.get("capacity").getAsInt(), value.get("range").getAsInt(),
            value.get("drain").getAsFloat(), value.get("transfer").getAsFloat());
    }
}
