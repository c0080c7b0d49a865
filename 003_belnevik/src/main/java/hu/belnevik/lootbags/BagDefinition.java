/*
 * Loads every bag definition once, during class initialization, from the bundled
 * original-bags.json array into an immutable list of records. Each record also keeps a deep copy
 * of its source object, for keys that are not mapped to fields. Values are read as strings and
 * then parsed, with defaults for absent keys. Lookups go by legacyId, and entity filtering matches
 * prefixed entries, with the exclusive flag deciding whether a match admits the entity or rejects
 * it.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public record BagDefinition(String id,
                            int legacyId,
                            boolean secret,
                            int insert,
                            int extract,
                            int min,
                            int max,
                            int minWeight,
                            int maxWeight,
                            boolean general,
                            String repeats,
                            boolean exclusive,
                            List<String> entities,
                            List<String> whitelist,
                            JsonObject original) {
  /**
   * A load failure becomes an ExceptionInInitializerError, so the class cannot be used afterwards.
   */
  public static final List<BagDefinition> ALL = load();

  static List<BagDefinition> load() {
    try (InputStream stream = BagDefinition.class.getResourceAsStream("/lootbags/original-bags.json")) {
      ArrayList<BagDefinition> list = new ArrayList<>();
      for (JsonElement element : JsonParser
          .parseReader(new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8))
          .getAsJsonArray()) {
        list.add(from(element.getAsJsonObject()));
      }
      return List.copyOf(list);
    } catch (Exception error) {
      throw new ExceptionInInitializerError(error);
    }
  }

  static BagDefinition from(JsonObject o) {
    // BAGVALUE has the form insert:extract, and an absent key gives -1 for both. A value without a
    // colon throws on values[1], and a missing legacy_id throws, because get returns null.
    String[] values = text(o, "BAGVALUE", "-1:-1").split(":");
    return new BagDefinition(text(o, "id", ""), o.get("legacy_id").getAsInt(),
        Boolean.parseBoolean(text(o, "ISSECRET", "false")),
        Integer.parseInt(values[0]), Integer.parseInt(values[1]),
        number(o, "MINIMUMITEMS", 1), number(o, "MAXIMUMITEMS", 5),
        number(o, "MINIMUMGENERALLOOTWEIGHT", -1), number(o, "MAXIMUMGENERALLOOTWEIGHT", -1),
        Boolean.parseBoolean(text(o, "USEGENERALLOOTSOURCES", "false")),
        text(o, "PREVENTITEMREPEATS", "none"),
        Boolean.parseBoolean(text(o, "EXCLUDEENTITIES", "false")), strings(o, "entities"),
        strings(o, "whitelist"), o.deepCopy());
  }

  /**
   * getAsString also accepts JSON numbers and booleans, so 5 reads as "5".
   */
  static String text(JsonObject o, String k, String fallback) {
    return o.has(k) ? o.get(k).getAsString() : fallback;
  }

  /**
   * Defaults take the same parse path: with MAXIMUMITEMS absent, "5" is parsed back to 5. Any
   * non-integer text throws NumberFormatException.
   */
  static int number(JsonObject o, String k, int fallback) {
    return Integer.parseInt(text(o, k, Integer.toString(fallback)));
  }

  static List<String> strings(JsonObject o, String k) {
    ArrayList<String> result = new ArrayList<>();
    if (o.has(k)) {
      // Non-primitive entries are kept as their JSON text rather than dropped.
      o.getAsJsonArray(k).forEach(e -> result.add(e.isJsonPrimitive() ? e.getAsString() : e.toString()));
    }
    return List.copyOf(result);
  }

  /**
   * The key is built from the category, so "X" reads XSPAWNWEIGHT, and an absent key gives 0.
   */
  public int spawnWeight(String category) {
    return number(original, category + "SPAWNWEIGHT", 0);
  }

  /**
   * $VISIBLENAME: (13 characters) compares the rest with the visible name. $INTERNALNAME: (14
   * characters) compares it with the internal id, with or without minecraft:, ignoring case. Other
   * entries never match. For example, "$INTERNALNAME:zombie" matches "minecraft:zombie", so a
   * non-exclusive bag rejects it.
   */
  public boolean acceptsEntity(String internal, String visible) {
    boolean match = entities.stream()
        .anyMatch(entry -> entry.startsWith("$VISIBLENAME:") ? entry.substring(13).equalsIgnoreCase(visible)
            : entry.startsWith("$INTERNALNAME:") && (entry.substring(14).equalsIgnoreCase(internal)
            || entry.substring(14).equalsIgnoreCase(internal.replace("minecraft:", ""))));
    return exclusive ? match : !match;
  }

  /**
   * Returns the first definition with that id and throws NoSuchElementException when none has it.
   */
  public static BagDefinition byLegacy(int id) {
    return ALL.stream().filter(b -> b.legacyId == id).findFirst().orElseThrow();
  }
}
