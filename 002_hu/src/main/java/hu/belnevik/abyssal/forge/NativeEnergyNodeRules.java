/*
 * Reads node capacity rules from a bundled JSON resource when the class first loads; a missing or
 * malformed resource makes class initialization fail.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class NativeEnergyNodeRules {
    private static final JsonObject RULES = read();

    private static JsonObject read() {
        try (InputStream in = NativeEnergyNodeRules.class.getResourceAsStream("/META-INF/abyssal-energy-node-rules.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * A tiered capacity is the base times tier_multipliers[tier], truncated to int; tier indexes
     * that array directly.
     */
    public static int capacity(boolean pedestal, boolean tiered, int tier) {
        int base = RULES.get(pedestal ? "pedestal_capacity" : "collector_capacity").getAsInt();
        return tiered ? (int) (base * RULES.getAsJsonArray("tier_multipliers").get(tier).getAsDouble()) : base;
    }

    private NativeEnergyNodeRules() {}
}
