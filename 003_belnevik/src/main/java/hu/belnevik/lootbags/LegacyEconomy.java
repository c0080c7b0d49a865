/*
 * Folds a fixed group of four mods into the recipe audit, and stops at once unless every mod is
 * loaded and the registries hold exactly the reviewed item and block counts. It then zeroes the
 * new items, six vanilla producers, the stripped crosswalk targets and every raw custom block-loot
 * drop, and adds nine smithing edges to the audit graph. Every input it inspects goes into one
 * JSON seal, whose hash is stored as a data fingerprint. guard chains onto the audit's external
 * binding so that any later change to a crosswalk target makes that binding report false.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModList;

final class LegacyEconomy {
    /**
     * bind requires all four namespaces to be loaded and counts every registered item in any of
     * them as new.
     */
    static final Set<String> MODS = Set.of("hexxit26_legacy_a", "legacypreservationtech", "legacy_tf_guide", "futureminecraf");
    /**
     * Each name is read from /META-INF/<name>.json and added to the seal under its own key, in
     * list order.
     */
    static final List<String> RESOURCES = List.of(
            "future-preservation-crosswalk", "future-preservation-stews", "future-procedures-composter",
            "future-procedures-item-families", "future-procedures-overrides", "future-worldgen-hooks",
            "future-worldgen-overrides", "future-worldgen-symbols");

    /**
     * A missing resource becomes an IllegalStateException instead of a null stream, and an I/O
     * failure is rethrown unchecked, so bind never continues without a file.
     */
    static JsonElement resource(String name) {
        try (InputStream in = FuturePreservation.class.getResourceAsStream("/META-INF/" + name + ".json")) {
            if (in == null) throw new IllegalStateException("Missing exact Future metadata " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    static void bind(PackRecipeAudit audit) {
        // Runs before any other work, so a partial group fails on a missing id before anything is
        // sealed or zeroed.
        for (String id : MODS) if (!ModList.isLoaded(id)) throw new IllegalStateException("Legacy4 requires exact four-mod group: missing " + id);
        JsonObject seal = new JsonObject();
        for (String name : RESOURCES) seal.add(name, resource(name));
        // Deep-copied so that later edits to the live crosswalk cannot change the snapshot before
        // it is hashed.
        seal.add("live_crosswalk", FuturePreservation.CROSSWALK.deepCopy());

        // A TreeSet keeps the ids sorted and unique, so the quarantine list and the sealed array
        // have a stable order whatever order the registry iterates in.
        TreeSet<String> newItems = new TreeSet<>();
        for (Item item : BuiltInRegistries.ITEM) {
            var id = BuiltInRegistries.ITEM.getKey(item);
            if (MODS.contains(id.getNamespace())) newItems.add(id.toString());
        }
        // An exact pin: 150 items across the four namespaces, 147 of them under futureminecraf:,
        // which leaves 3 in the other three mods; any added or removed item aborts.
        if (newItems.size() != 150 || newItems.stream().filter(id -> id.startsWith("futureminecraf:")).count() != 147)
            throw new IllegalStateException("Unreviewed Legacy4 item registry: " + newItems.size());
        audit.zero("legacy4/conservative-new-item-quarantine", newItems);
        seal.add("quarantined_new_items", new Gson().toJsonTree(newItems));
        // Listed by hand, not derived, so a new native producer of a vanilla item must be added
        // here.
        List<String> nativeVanilla = List.of("minecraft:bone_meal", "minecraft:pumpkin_seeds", "minecraft:gold_nugget",
                "minecraft:stick", "minecraft:bowl", "minecraft:carved_pumpkin");
        audit.zero("legacy4/native-producer-vanilla-quarantine", nativeVanilla);
        TreeSet<String> stripped = new TreeSet<>();
        // Each crosswalk value must be an object with a string "target", or the Gson accessors
        // throw; for example, a target of minecraft:stripped_oak_log would be collected.
        for (Map.Entry<String, JsonElement> e : FuturePreservation.CROSSWALK.entrySet()) {
            String id = e.getValue().getAsJsonObject().get("target").getAsString();
            if (id.startsWith("minecraft:stripped_")) stripped.add(id);
        }
        audit.zero("legacy4/free-stripping-output-quarantine", stripped);
        seal.add("free_stripping_outputs", new Gson().toJsonTree(stripped));
        seal.add("native_producer_vanilla_zero", new Gson().toJsonTree(nativeVanilla));

        JsonObject blocks = new JsonObject();
        TreeSet<String> rawDrops = new TreeSet<>();
        int count = 0;
        for (var block : BuiltInRegistries.BLOCK) {
            var id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals("futureminecraf")) continue;
            // The loot table key mirrors the block id, so block futureminecraf:foo is looked up as
            // futureminecraf:blocks/foo.
            var key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
            LootTable table = audit.server.reloadableRegistries().getLootTable(key);
            // getOrThrow makes a table that cannot be encoded abort bind instead of being skipped.
            JsonElement j = LootTable.DIRECT_CODEC.encodeStart(audit.ops, table).getOrThrow();
            blocks.add(id.toString(), j);
            // The encoded table is both sealed and scanned, so its drops are zeroed and any change
            // to it also changes the fingerprint.
            loot(j, rawDrops);
            count++;
        }
        // A second pin: exactly 113 blocks in the futureminecraf namespace.
        if (count != 113) throw new IllegalStateException("Unreviewed Future block count " + count);
        audit.zero("legacy4/raw-custom-block-loot-quarantine", rawDrops);
        seal.add("custom_block_loot", blocks);

        JsonArray upgrades = new JsonArray();
        for (String suffix : List.of("sword","pickaxe","axe","shovel","hoe","helmet","chestplate","leggings","boots")) {
            String base = "minecraft:diamond_" + suffix;
            // Maps the suffix to the older naming: chestplate becomes body and leggings becomes
            // legs, so the output is resolved from "netheritebody" and "netheritelegs", while the
            // other suffixes stay as they are, for example "netheritesword".
            String s = switch (suffix) { case "chestplate" -> "body"; case "leggings" -> "legs"; default -> suffix; };
            String old = "netherite" + s, output = audit.id(FuturePreservation.resolveItem(old));
            String addition = audit.id(FuturePreservation.resolveItem("netheriteingot"));
            // Both the result and the ingot must be among the quarantined new items, so these
            // edges only ever produce zero-valued items.
            if (!newItems.contains(output) || !newItems.contains(addition)) throw new IllegalStateException("Unreviewed native smithing target " + output);
            // Every edge uses quantity 1: one diamond piece plus one resolved ingot gives one
            // resolved netherite piece.
            audit.graph.add("legacy4/native-smithing/" + suffix,
                    List.of(PackRecipeAudit.one(base, 1), PackRecipeAudit.one(addition, 1)), List.of(PackRecipeAudit.one(output, 1)));
            JsonObject row = new JsonObject(); row.addProperty("base", base); row.addProperty("addition", addition); row.addProperty("output", output); row.addProperty("fresh_output", true); upgrades.add(row);
        }
        seal.add("native_smithing", upgrades);
        seal.addProperty("policy", "new-items-zero; native-vanilla-producers-zero; raw-block-outputs-zero; existing-inputs not artificially repriced upward");
        // Hashed only after every section and the policy text have been added, so a change in any
        // of them, wording included, gives a different fingerprint.
        audit.dataFingerprints.put("legacy4/native_transformations", audit.jsonHash(seal));
        audit.registries.put("legacy4_new_items", newItems.size());
        audit.registries.put("future_custom_blocks", count);
        audit.registries.put("future_native_smithing", upgrades.size());
        audit.notes.add("Legacy4 b584/1422/51ce/Future236b exact content pins. 150 new items (147 Future plus three guide/icon items) conservatively zero; all native source item producers and raw custom block loot zero, including components/counts. Nine direct smithing edges; actual recipe replacements and native ingredient witnesses reviewed separately. New reward reduction is explicit; no inference of free availability for every quarantined item.");
    }

    /**
     * Walks encoded loot JSON depth-first, descending into arrays and nested objects and ignoring
     * primitives. A node's kind is read from "type", with "function" as the fallback. Direct item
     * entries are collected, while table references, dynamic entries and set_item functions abort,
     * because their output cannot be read as a direct name.
     */
    static void loot(JsonElement value, Set<String> out) {
        if (value.isJsonArray()) { for (JsonElement v : value.getAsJsonArray()) loot(v, out); return; }
        if (!value.isJsonObject()) return;
        JsonObject j = value.getAsJsonObject();
        String type = PackRecipeAudit.text(j, "type", PackRecipeAudit.text(j, "function", ""));
        if (type.equals("minecraft:item")) {
            String id = PackRecipeAudit.text(j, "name", "");
            // An empty or unregistered name throws; Identifier.parse also throws on malformed
            // text.
            if (id.isEmpty() || !BuiltInRegistries.ITEM.containsKey(Identifier.parse(id))) throw new IllegalStateException("Unknown raw Future loot item " + id);
            out.add(id);
        }
        if (type.equals("minecraft:loot_table") || type.equals("minecraft:dynamic") || type.equals("minecraft:set_item"))
            throw new IllegalStateException("Unreviewed indirect Future block loot " + type);
        // Descends even after collecting an item, so the functions and conditions nested inside an
        // item entry are still checked for indirect kinds.
        for (Map.Entry<String, JsonElement> e : j.entrySet()) if (e.getValue().isJsonArray() || e.getValue().isJsonObject()) loot(e.getValue(), out);
    }

    /**
     * Accepts only the exact key set type, items and components, where items is the fishing rod
     * and components is exactly {"minecraft:damage":0}; anything else throws. It then parses the
     * JSON with the real ingredient codec, checks that an undamaged rod matches, and adds that
     * stack to the audit as a state.
     */
    static void componentWitness(PackRecipeAudit audit, JsonObject j) {
        if (!j.keySet().equals(Set.of("type", "items", "components")))
            throw new IllegalStateException("Unreviewed Future component schema " + j);
        JsonObject expected = new JsonObject(); expected.addProperty("minecraft:damage", 0);
        if (!j.get("items").isJsonPrimitive() || !j.get("items").getAsString().equals("minecraft:fishing_rod") || !j.get("components").equals(expected))
            throw new IllegalStateException("Unreviewed Future component predicate " + j);
        Ingredient ingredient = Ingredient.CODEC.parse(audit.ops, j).getOrThrow();
        ItemStack plain = new ItemStack(Items.FISHING_ROD); plain.setDamageValue(0);
        if (!ingredient.test(plain)) throw new IllegalStateException("Native Future component predicate rejects witness");
        audit.addState(plain);
    }

    /**
     * Snapshots every key's target now and replaces the external binding with a check that is true
     * only if the previous binding is still true, the crosswalk size is unchanged and every key
     * keeps its target. For example, setting netheriteingot's target to minecraft:diamond makes it
     * false.
     */
    static void guard(PackRecipeAudit audit) {
        var previous = audit.externalBinding;
        TreeMap<String,String> targets = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : FuturePreservation.CROSSWALK.entrySet()) targets.put(e.getKey(), e.getValue().getAsJsonObject().get("target").getAsString());
        audit.externalBinding = () -> {
            if (!previous.getAsBoolean() || FuturePreservation.CROSSWALK.size() != targets.size()) return false;
            // A removed key or a non-object value throws during the lookup; the catch turns this
            // into false instead of letting it escape.
            try { for (var e : targets.entrySet()) if (!e.getValue().equals(FuturePreservation.CROSSWALK.getAsJsonObject(e.getKey()).get("target").getAsString())) return false; return true; }
            catch (RuntimeException ex) { return false; }
        };
    }
    private LegacyEconomy() { }
}
