/*
 * Loads the graphical handbook from one bundled JSON resource into immutable lists of pages,
 * recipe cards and altar pedestal coordinates. Loading throws on any missing, duplicate or
 * unresolved entry. Pages are addressed by their position in the file, and the id-to-index map
 * backs index, root, children and navigation, which give a topic tree two levels deep. Recipe
 * ingredients are resolved against the item registry, and result stacks are parsed with the
 * current level's registries, so construction needs a loaded client world. Text is chosen on every
 * call between Hungarian and English, according to the selected client language.
 */
package hu.belnevik.hexxit26.handbook;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public final class HandbookData {
    public record Page(String id, String parent, String hu, String en, String layout, String icon,
                       String action, List<Shortcut> shortcuts, List<Link> links) {
        public String text(){ return HandbookData.text(hu, en); }
        /**
         * Splitting with limit 2 keeps only the first line, so "Mining\nTools" gives "Mining";
         * text without a newline is returned whole.
         */
        public String title(){ return text().split("\n", 2)[0]; }
        /**
         * Example: "Title\n\nBody text" gives "Body text"; text with no blank line gives an empty
         * body.
         */
        public String body(){ int i = text().indexOf("\n\n"); return i < 0 ? "" : text().substring(i + 2); }
    }
    public record Shortcut(String hu, String en, String key, String binding, String modifier){
        public String label(){ return text(hu, en); }
        /**
         * Uses the key currently bound to the named mapping when one matches and the raw key
         * otherwise. A modifier is prefixed with " + " only when its mapping exists. Example: an
         * unknown binding and no modifier give just the raw key.
         */
        public String keys(){
            String primary = key;
            if (!binding.isEmpty()) {
                for (var mapping : Minecraft.getInstance().options.keyMappings)
                    if (mapping.getName().equals(binding)) {
                        primary = mapping.getTranslatedKeyMessage().getString();
                        break;
                    }
            }
            if (modifier.isEmpty()) return primary;
            for (var mapping : Minecraft.getInstance().options.keyMappings)
                if (mapping.getName().equals(modifier)) return mapping.getTranslatedKeyMessage().getString() + " + " + primary;
            return primary;
        }
    }
    public record Link(String hu, String en, String target, String icon){
        public String label(){ return text(hu, en); }
    }
    /**
     * page is an index into pages; slots always holds nine entries, each a list of alternative
     * stacks, empty for an unused grid cell.
     */
    public record Card(String id, int page, boolean shaped, List<List<ItemStack>> slots, ItemStack result) {}

    public static boolean magyar(){
        // Any selected language code starting with "hu" selects the Hungarian text.
        return Minecraft.getInstance().getLanguageManager().getSelected().startsWith("hu");
    }

    public static String text(String hu, String en){
        return magyar() ? hu : en;
    }

    private static String optional(JsonObject object, String key) {
        // A missing field becomes an empty string, which the rest of the class treats as absent.
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    public final List<Page> pages;
    /**
     * Maps each page id to its position in pages.
     */
    private final Map<String, Integer> ids;
    public final List<Card> cards;
    /**
     * Each entry has exactly three ints, taken from the first three elements of a JSON array.
     */
    public final List<int[]> altar;

    public HandbookData() {
        // A missing resource fails here with a NullPointerException rather than an empty handbook.
        try (InputStream stream = HandbookData.class.getResourceAsStream("/META-INF/hexxit26-graphical-handbook.json");
             InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8)) {
            var root = JsonParser.parseReader(reader).getAsJsonObject();
            var pagesList = new ArrayList<Page>();
            var idMap = new LinkedHashMap<String, Integer>();
            for (JsonElement element : root.getAsJsonArray("pages")) {
                var object = element.getAsJsonObject();
                var shortcuts = new ArrayList<Shortcut>();
                var links = new ArrayList<Link>();
                // The shortcuts and links arrays, and every field read with get, must be present;
                // only binding, modifier, parent and action may be absent.
                for (JsonElement shortcut : object.getAsJsonArray("shortcuts")) {
                    var item = shortcut.getAsJsonObject();
                    shortcuts.add(new Shortcut(item.get("hu").getAsString(), item.get("en").getAsString(),
                            item.get("key").getAsString(), optional(item, "binding"), optional(item, "modifier")));
                }
                for (JsonElement link : object.getAsJsonArray("links")) {
                    var item = link.getAsJsonObject();
                    links.add(new Link(item.get("hu").getAsString(), item.get("en").getAsString(),
                            item.get("target").getAsString(), item.get("icon").getAsString()));
                }
                var page = new Page(object.get("id").getAsString(), optional(object, "parent"),
                        object.get("hu").getAsString(), object.get("en").getAsString(),
                        object.get("layout").getAsString(), object.get("icon").getAsString(),
                        optional(object, "action"), List.copyOf(shortcuts), List.copyOf(links));
                // putIfAbsent returns the earlier index for a repeated id, so a second page with
                // the same id aborts loading.
                if (idMap.putIfAbsent(page.id(), pagesList.size()) != null) throw new IllegalStateException("Duplicate handbook topic " + page.id());
                pagesList.add(page);
            }
            pages = List.copyOf(pagesList);
            ids = Map.copyOf(idMap);
            for (var page : pages) {
                // Runs after all ids are known, so a parent may appear later in the file. A parent
                // must exist and must itself have no parent, which limits the tree to two levels.
                if (!page.parent().isEmpty() && (!ids.containsKey(page.parent()) || !pages.get(ids.get(page.parent())).parent().isEmpty()))
                    throw new IllegalStateException("Invalid handbook hierarchy " + page.id());
                for (var link : page.links())
                    if (!ids.containsKey(link.target()) && !link.target().startsWith("jei:"))
                        throw new IllegalStateException("Missing guide link " + link.target());
            }
            var cardsList = new ArrayList<Card>();
            for (JsonElement element : root.getAsJsonArray("recipes")) {
                var object = element.getAsJsonObject();
                var slots = new ArrayList<List<ItemStack>>();
                for (JsonElement slot : object.getAsJsonArray("slots")) {
                    slots.add(choices(slot));
                }
                // Registry-aware ops let the item codec resolve registry entries; getOrThrow turns
                // a decode error into an exception.
                var result = ItemStack.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, Minecraft.getInstance().level.registryAccess()), object.get("result")).getOrThrow();
                // index throws for an unknown topic, so every card belongs to a real page.
                int page = index(object.get("topic").getAsString());
                // Nine slots form the 3×3 crafting grid.
                if (slots.size() != 9) throw new IllegalStateException("Invalid craft grid");
                cardsList.add(new Card(object.get("id").getAsString(), page, object.get("shaped").getAsBoolean(), List.copyOf(slots), result));
            }
            cards = List.copyOf(cardsList);
            var altarList = new ArrayList<int[]>();
            for (JsonElement element : root.getAsJsonArray("altar_pedestals")) {
                var coords = element.getAsJsonArray();
                altarList.add(new int[]{coords.get(0).getAsInt(), coords.get(1).getAsInt(), coords.get(2).getAsInt()});
            }
            altar = List.copyOf(altarList);
            // The counts are fixed, so adding or removing a page, recipe or pedestal requires
            // changing this check too.
            if (pages.size() != 29 || cards.size() != 11 || altar.size() != 8)
                throw new IllegalStateException("Incomplete grouped handbook");
        } catch (IOException exception) {
            // Read and close failures are rethrown unchecked, so the constructor declares no
            // checked exceptions.
            throw new UncheckedIOException(exception);
        }
    }

    public int index(String topic)
    {
        Integer index = ids.get(topic);
        // Unknown ids throw instead of returning a sentinel index.
        if (index == null) throw new IllegalArgumentException("Unknown handbook topic " + topic);
        return index;
    }

    /** Returns the top-level topic a page belongs to (the page itself if it has no parent). */
    public int root(int page)
    {
        var value = pages.get(page);
        // Because parents are checked to be top-level, one step always reaches the root.
        return value.parent().isEmpty() ? page : index(value.parent());
    }

    /** Direct child topic indices in file order. */
    public List<Integer> children(int page)
    {
        String parent = pages.get(page).id();
        var result = new ArrayList<Integer>();
        // Linear scan over all pages, so the order follows the file.
        for (int index = 0; index < pages.size(); index++)
            if (pages.get(index).parent().equals(parent)) result.add(index);
        return List.copyOf(result);
    }

    /**
     * Top-level topic indices in file order, with the direct children of the
     * active page's root listed right after that root.
     */
    public List<Integer> navigation(int active)
    {
        // Example: A at 0 with child 1, B at 2 with children 3 and 4; navigation(3) finds root 2
        // and returns [0, 2, 3, 4], hiding 1.
        int activeRoot = root(active);
        var result = new ArrayList<Integer>();
        for (int index = 0; index < pages.size(); index++) {
            if (!pages.get(index).parent().isEmpty()) continue;
            result.add(index);
            if (index == activeRoot) result.addAll(children(index));
        }
        return List.copyOf(result);
    }

    private static List<ItemStack> choices(JsonElement element){
        // A JSON null marks an empty grid cell and is returned before the emptiness check below.
        if (element.isJsonNull()) return List.of();
        var out = new ArrayList<ItemStack>();
        if (element.isJsonArray()) {
            // Nested arrays are flattened into one list of alternatives.
            for (JsonElement option : element.getAsJsonArray()) out.addAll(choices(option));
        } else {
            String id;
            if (element.isJsonObject()) {
                var object = element.getAsJsonObject();
                // An object with a tag field is rewritten to the "#" form so it goes through the
                // tag branch below.
                id = object.has("tag") ? "#" + object.get("tag").getAsString() : object.get("item").getAsString();
            } else id = element.getAsString();
            if (id.startsWith("#")) {
                var tag = TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)));
                // A tag expands to one stack per registered member; an unknown tag throws.
                BuiltInRegistries.ITEM.get(tag).orElseThrow(() -> new IllegalStateException("Missing ingredient tag: " + id))
                        .forEach(holder -> out.add(new ItemStack(holder.value())));
            } else out.add(item(id));
        }
        // An empty array or a tag with no members is rejected, so every non-null slot offers at
        // least one stack.
        if (out.isEmpty()) throw new IllegalStateException("Empty native ingredient: " + element);
        return List.copyOf(out);
    }

    public static ItemStack item(String id){
        var identifier = Identifier.parse(id);
        // The containsKey check makes getValue below return the registered item for this id.
        if (!BuiltInRegistries.ITEM.containsKey(identifier)) throw new IllegalArgumentException("Missing native item: " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(identifier));
    }

    /**
     * Filtered on each call, keeping file order; a page without recipes gets an empty list.
     */
    public List<Card> cards(int page){ return cards.stream().filter(card -> card.page() == page).toList(); }
}
