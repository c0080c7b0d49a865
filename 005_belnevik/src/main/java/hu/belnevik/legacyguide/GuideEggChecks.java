/*
 * QA view of the egg icons the catalog authors: every string in the catalog that names a spawn
 * egg, keyed by its JSON path, and the entity id carried in an egg's EntityTag ("" when untyped).
 */
package hu.belnevik.legacyguide;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Authored spawn-egg references of the guide catalog. */
public final class GuideEggChecks {
    private static final Pattern ENTITY = Pattern.compile("EntityTag\\s*:\\s*\\{[^}]*?\\bid\\s*:\\s*\"?([a-zA-Z0-9_.:/-]+)\"?");

    /** JSON path to egg spec, in catalog order. */
    public static Map<String, String> authored() {
        Map<String, String> found = new LinkedHashMap<>();
        walk("", GuideCatalog.ROOT, found);
        return found;
    }

    private static void walk(String path, JsonElement element, Map<String, String> found) {
        if (element.isJsonObject()) {
            for (var member : element.getAsJsonObject().entrySet()) walk(path + "/" + member.getKey(), member.getValue(), found);
        } else if (element.isJsonArray()) {
            int index = 0;
            for (JsonElement item : element.getAsJsonArray()) walk(path + "/" + index++, item, found);
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("minecraft:spawn_egg")) {
            found.put(path, element.getAsString());
        }
    }

    /** The entity id in an egg spec's EntityTag, or "" for an untyped egg. */
    public static String originalEntity(String spec) {
        Matcher matcher = ENTITY.matcher(spec);
        return matcher.find() ? matcher.group(1) : "";
    }

    private GuideEggChecks() {}
}
