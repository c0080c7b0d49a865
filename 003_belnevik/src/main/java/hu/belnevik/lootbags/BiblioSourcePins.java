/*
 * Source-reviewed data for the bibliocraft recipe audit: the reviewed production jar digest, the
 * reviewed recipes with their typed results, and the source mechanics (TF guards, item classes,
 * extra edges). The reviewed jar is not part of this pack, so no digest or row is filled in; the
 * Biblio binding refuses until a reviewed copy is recorded here, and runs only when bibliocraft is
 * loaded.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class BiblioSourcePins {
    static final JsonObject DATA = JsonParser.parseString("""
            {"production_sha256": "", "recipes": {}, "typed_source_results": {},
             "source_mechanics": {"required_TF_guards": [], "item_classes": {}, "extra_edges": []}}
            """).getAsJsonObject();

    private BiblioSourcePins() {
    }
}
