/*
 * The guide's static catalog, read once from the bundled /legacy_tf_guide/catalog.json. ROOT is
 * the whole document; CATEGORIES, ENTRIES and ADVANCEMENTS are its objects of the same names, and
 * GATES lists every advancement key the entries, pages and revisable components are locked behind,
 * in first-seen order. Old ids are translated through the document's "aliases" tables, and flags
 * are the book's conditions ("mod:<id>", a named flag from "flags", "!" negates, "," joins).
 */
package hu.belnevik.legacyguide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraftforge.fml.ModList;

/** The bundled guide book: categories, entries, knowledge advancements, gates and id aliases. */
public final class GuideCatalog {
    public static final JsonObject ROOT = load();
    public static final JsonObject CATEGORIES = ROOT.getAsJsonObject("categories");
    public static final JsonObject ENTRIES = ROOT.getAsJsonObject("entries");
    public static final JsonObject ADVANCEMENTS = ROOT.getAsJsonObject("advancements");
    public static final List<String> GATES = gates();

    private static JsonObject load() {
        try (InputStream in = Objects.requireNonNull(GuideCatalog.class.getResourceAsStream("/legacy_tf_guide/catalog.json"),
                "Missing bundled guide catalog")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    private static List<String> gates() {
        Set<String> gates = new LinkedHashSet<>();
        for (var entry : ENTRIES.entrySet()) {
            JsonObject data = entry.getValue().getAsJsonObject();
            addGate(gates, text(data, "advancement"));
            for (JsonElement page : data.getAsJsonArray("pages")) {
                addGate(gates, text(page.getAsJsonObject(), "advancement"));
                for (JsonElement component : components(page.getAsJsonObject())) {
                    addGate(gates, text(component.getAsJsonObject(), "advancement_key"));
                }
            }
        }
        return List.copyOf(gates);
    }

    private static void addGate(Set<String> gates, String key) {
        if (!key.isBlank()) gates.add(key);
    }

    /** The string value of a member, or "" when the object or member is missing or not a string. */
    public static String text(JsonObject object, String key) {
        if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()) return "";
        return object.get(key).getAsString();
    }

    /** The modern id for an old one of the given kind, or the id itself when it is not mapped. */
    public static String alias(String kind, String id) {
        JsonObject aliases = ROOT.getAsJsonObject("aliases");
        JsonObject table = aliases == null ? null : aliases.getAsJsonObject(kind);
        String mapped = text(table, id);
        return mapped.isEmpty() ? id : mapped;
    }

    /** Every comma-separated condition must hold; a blank flag always holds. */
    public static boolean flag(String flag) {
        for (String part : flag.split(",")) {
            String condition = part.strip();
            if (condition.isEmpty()) continue;
            boolean negated = condition.startsWith("!");
            if (negated) condition = condition.substring(1).strip();
            boolean value = condition.startsWith("mod:")
                    ? ModList.isLoaded(condition.substring(4))
                    : ROOT.has("flags") && ROOT.getAsJsonObject("flags").has(condition)
                            && ROOT.getAsJsonObject("flags").get(condition).getAsBoolean();
            if (value == negated) return false;
        }
        return true;
    }

    /** An entry is readable once its own advancement, if it names one, is done. */
    public static boolean visible(JsonObject entry, Predicate<String> done) {
        String advancement = text(entry, "advancement");
        return advancement.isBlank() || done.test(advancement);
    }

    /** The text of a revisable component: its unlocked text once its key is done, else its locked text. */
    public static String revisable(JsonObject component, Predicate<String> done) {
        String key = text(component, "advancement_key");
        return text(component, !key.isBlank() && done.test(key) ? "unlocked_text" : "locked_text");
    }

    /** Entry id of a link or reference: no namespace, no leading slash and no .json suffix. */
    public static String path(String reference) {
        String path = reference.strip();
        int colon = path.indexOf(':');
        if (colon >= 0 && (path.indexOf('/') < 0 || path.indexOf('/') > colon)) path = path.substring(colon + 1);
        while (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        return path;
    }

    /**
     * Entry ids of a category (all entries for a blank one) whose name contains the search text,
     * ignoring case, ordered by sortnum and then name.
     */
    public static List<String> entries(String category, String search) {
        String needle = search.strip().toLowerCase(Locale.ROOT);
        List<String> ids = new ArrayList<>();
        for (var entry : ENTRIES.entrySet()) {
            JsonObject data = entry.getValue().getAsJsonObject();
            if (!category.isBlank() && !path(text(data, "category")).equals(path(category))) continue;
            if (!needle.isEmpty() && !text(data, "name").toLowerCase(Locale.ROOT).contains(needle)) continue;
            ids.add(entry.getKey());
        }
        ids.sort(Comparator.<String>comparingInt(id -> {
                    JsonObject data = ENTRIES.getAsJsonObject(id);
                    return data.has("sortnum") ? data.get("sortnum").getAsInt() : 0;
                })
                .thenComparing(id -> text(ENTRIES.getAsJsonObject(id), "name")));
        return ids;
    }

    /** A page's components array, or an empty one. */
    public static JsonArray components(JsonObject page) {
        return page != null && page.has("components") && page.get("components").isJsonArray()
                ? page.getAsJsonArray("components") : new JsonArray();
    }

    /** Columns of a gallery: the requested count clamped to 1..6 (0 means 6), never more than the items. */
    public static int galleryColumns(int requested, int total) {
        int columns = requested <= 0 ? 6 : Math.min(requested, 6);
        return Math.max(1, Math.min(columns, total));
    }

    /** X offset of a gallery item on an 18-pixel grid; a short last row is centred. */
    public static int galleryX(int index, int total, int columns) {
        int row = index / columns;
        int inRow = Math.min(columns, total - row * columns);
        return (columns - inRow) * 9 + (index % columns) * 18;
    }

    private GuideCatalog() {}
}
