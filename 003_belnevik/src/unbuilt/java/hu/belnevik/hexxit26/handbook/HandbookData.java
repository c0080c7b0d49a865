/*
 * Reads one bundled JSON resource into immutable lists of bilingual text pages, crafting recipe
 * cards and altar pedestal offsets. Every item and tag is resolved against the game registries
 * while loading. The page text and the static text helper pick Hungarian or English from the
 * client's selected language on each call, so a language change shows without a reload.
 */
package hu.belnevik.hexxit26.handbook;

import com.google.gson.JsonArray;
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
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public final class HandbookData {
    /**
     * The title is the page's first line, and the body is everything after the first blank line:
     * "Altar\n\nBuild..." gives the title "Altar" and the body "Build...".
     */
    public record Page(String hu, String en) { public String text() { return magyar() ? hu : en; } public String title() { return text().split("\n",2)[0]; } public String body() { return text().substring(text().indexOf("\n\n") + 2); } }
    public record Card(String id, int page, boolean shaped, List<List<ItemStack>> slots, ItemStack result) {}
    public final List<Page> pages; public final List<Card> cards; public final List<int[]> altar;
    /**
     * True when the selected language code begins with "hu", as in "hu_hu".
     */
    public static boolean magyar() { return net.minecraft.client.Minecraft.getInstance().getLanguageManager().getSelected().startsWith("hu"); }
    public static String text(String hu, String en) { return magyar() ? hu : en; }

    // Loads the bundled handbook pages, recipe cards and altar pedestal offsets.
    public HandbookData() {
        // A missing resource fails in requireNonNull before any parsing, and IOExceptions are
        // rethrown unchecked.
        try (InputStream raw = HandbookData.class.getResourceAsStream("/META-INF/hexxit26-graphical-handbook.json");
             InputStreamReader reader = new InputStreamReader(java.util.Objects.requireNonNull(raw), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            List<Page> out = new ArrayList<>();
            for (JsonElement e : root.getAsJsonArray("pages")) { JsonArray a = e.getAsJsonArray(); out.add(new Page(a.get(0).getAsString(), a.get(1).getAsString())); }
            pages = List.copyOf(out);
            List<Card> cardList = new ArrayList<>();
            for (JsonElement e : root.getAsJsonArray("recipes")) {
                JsonObject o = e.getAsJsonObject(); List<List<ItemStack>> slots = new ArrayList<>();
                for (JsonElement slot : o.getAsJsonArray("slots")) slots.add(choices(slot));
                // The result is decoded through registry-aware ops built from the current client
                // level, so the handbook can only be built while a world is loaded; a decode error
                // throws.
                ItemStack result = ItemStack.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, Minecraft.getInstance().level.registryAccess()), o.get("result")).getOrThrow();
                cardList.add(new Card(o.get("id").getAsString(), o.get("page").getAsInt(), o.get("shaped").getAsBoolean(), List.copyOf(slots), result));
            }
            cards = List.copyOf(cardList);
            List<int[]> pedestals = new ArrayList<>();
            for (JsonElement e : root.getAsJsonArray("altar_pedestals")) { JsonArray p = e.getAsJsonArray(); pedestals.add(new int[]{p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt()}); }
            altar = List.copyOf(pedestals);
            // Loading fails unless exactly these counts of pages, cards and pedestals were read,
            // so a short file cannot leave the handbook partly filled.
            if (pages.size() != 29 || cards.size() != 10 || altar.size() != 8) throw new IllegalStateException("Incomplete handbook");
        } catch (IOException ex) { throw new UncheckedIOException(ex); }
    }

    // Resolves a slot entry (null, array, tag, item object or plain id) into its possible stacks.
    private static List<ItemStack> choices(JsonElement node) {
        // A bare null is a blank grid slot and returns before the emptiness check below. Arrays
        // are flattened recursively, so nested alternatives end up in one list.
        if (node.isJsonNull()) return List.of();
        List<ItemStack> out = new ArrayList<>();
        if (node.isJsonArray()) for (JsonElement child : node.getAsJsonArray()) out.addAll(choices(child));
        else {
            // An object with "tag" is rewritten to the "#"-prefixed string form, so tags and plain
            // ids share the branch below; otherwise its "item" is read.
            String id = node.isJsonObject() ? (node.getAsJsonObject().has("tag") ? "#" + node.getAsJsonObject().get("tag").getAsString() : node.getAsJsonObject().get("item").getAsString()) : node.getAsString();
            if (id.startsWith("#")) {
                var key = TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)));
                var set = BuiltInRegistries.ITEM.get(key).orElseThrow(() -> new IllegalStateException("Missing ingredient tag: "+id));
                set.forEach(entry -> out.add(new ItemStack(entry.value())));
            } else out.add(item(id));
        }
        // Anything other than a top-level null must yield at least one stack, so an existing but
        // empty tag or an array of nulls throws.
        if (out.isEmpty()) throw new IllegalStateException("Empty native ingredient: "+node);
        return List.copyOf(out);
    }
    /**
     * Unknown ids throw instead of falling back to a default item.
     */
    public static ItemStack item(String id) { Identifier rl = Identifier.parse(id); if (!BuiltInRegistries.ITEM.containsKey(rl)) throw new IllegalArgumentException("Missing native item: "+id); return new ItemStack(BuiltInRegistries.ITEM.getValue(rl)); }
    /**
     * Cards for one page, in file order; the list is empty when the page has none.
     */
    public List<Card> cards(int page) { return cards.stream().filter(c -> c.page() == page).toList(); }
}
