/*
 * Source-reviewed data for the secretroomsmod recipe audit: the reviewed raw artifact digest, the
 * expected items, recipes, ingredients, TF guards, loot digests and mechanics, the raw loot tables
 * and extra edges. The reviewed jar is not part of this pack, so no digest or row is filled in;
 * the binding refuses until a reviewed copy is recorded here, and runs only when secretroomsmod is
 * loaded.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class SecretRoomsSourcePins {
    static final JsonObject DATA = JsonParser.parseString("""
            {"production_sha256": "", "raw_loot": {}, "extra_edges": [],
             "expected": {"items": {}, "recipes": {}, "ingredients": {}, "required_TF_guards": [],
                          "source_loot_sha256": {}, "mechanics": {}}}
            """).getAsJsonObject();

    private SecretRoomsSourcePins() {
    }
}
