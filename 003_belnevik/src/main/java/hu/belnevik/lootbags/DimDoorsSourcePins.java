/*
 * Source-reviewed data for the dimdoors recipe audit: the reviewed jar digest, the five reviewed
 * sections with their fingerprints, loom recipe hashes and extra edges. The reviewed jar is not
 * part of this pack, so no digest or row is filled in; the binding refuses until a reviewed copy is
 * recorded here, and runs only when dimdoors is loaded. numericCanonical is the form both sides are
 * compared in: keys sorted at every depth and numbers written in one form, so 1, 1.0 and 1e0 agree.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.TreeMap;

final class DimDoorsSourcePins {
    static final JsonObject DATA = JsonParser.parseString("""
            {"production_sha256": "", "sections": {}, "section_fingerprints": {},
             "loom_recipe_hashes": {}, "extra_edges": []}
            """).getAsJsonObject();

    static JsonElement numericCanonical(JsonElement element) {
        if (element == null || element.isJsonNull()) return com.google.gson.JsonNull.INSTANCE;
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            new TreeMap<>(element.getAsJsonObject().asMap()).forEach((name, value) -> out.add(name, numericCanonical(value)));
            return out;
        }
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            element.getAsJsonArray().forEach(value -> out.add(numericCanonical(value)));
            return out;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (!primitive.isNumber()) return primitive;
        BigDecimal number = new BigDecimal(primitive.getAsString()).stripTrailingZeros();
        return new JsonPrimitive(number.signum() == 0 ? BigDecimal.ZERO : number);
    }

    private DimDoorsSourcePins() {
    }
}
