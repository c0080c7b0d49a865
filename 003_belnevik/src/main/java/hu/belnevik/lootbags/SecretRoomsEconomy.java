/*
 * Verifies that the installed SecretRooms mod still matches a pinned reference model, and only
 * then adjusts the economy graph for it. bind is the entry point. It checks the jar's SHA-256, the
 * Twilight Forest uncrafting config, the reward lists and the loot tables, then builds a live
 * snapshot whose JSON must equal the pinned "expected" object. Only after that does it rewrite
 * three water-recipe edges and add the model's extra edges. It records a fingerprint and a Guard
 * per audit in GUARDS, which parametersMatch later uses to confirm that recipe, resource, loot and
 * config state is unchanged since binding.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wynprice.secretrooms.SecretConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModList;

import twilightforest.config.TFConfig;

final class SecretRoomsEconomy {
    static final String KEY = "secretrooms/source-mechanics";
    /**
     * State captured at bind time; manager and resources are later compared by identity, so any
     * different manager instance invalidates the guard even if its contents are equal.
     */
    record Guard(Object manager, Object resources, Map<String, Object> loot, String config) {}
    /**
     * Weak keys let an audit's guard disappear once the audit is unreachable, and the synchronized
     * wrapper serializes access to the map across threads.
     */
    static final Map<PackRecipeAudit, Guard> GUARDS = Collections.synchronizedMap(new WeakHashMap<>());
    static JsonObject model() { return SecretRoomsSourcePins.DATA; }
    static JsonObject expected() { return model().getAsJsonObject("expected"); }
    static void require(boolean ok, String reason) { if (!ok) throw new IllegalStateException(reason); }
    /**
     * Returns the first differing path, or an empty string when the elements are equal. Object
     * keys are walked in sorted union order and arrays index by index, so a = {"x":1}, b = {"x":2}
     * from "body" gives "body/x actual=1 expected=2". A key present on only one side reports null
     * for the other.
     */
    static String difference(JsonElement a, JsonElement b, String path) {
        if (Objects.equals(a, b)) return "";
        if (a != null && b != null && a.isJsonObject() && b.isJsonObject()) {
            TreeSet<String> keys = new TreeSet<>(); keys.addAll(a.getAsJsonObject().keySet()); keys.addAll(b.getAsJsonObject().keySet());
            for (String key : keys) { String nested = difference(a.getAsJsonObject().get(key), b.getAsJsonObject().get(key), path + "/" + key); if (!nested.isEmpty()) return nested; }
        } else if (a != null && b != null && a.isJsonArray() && b.isJsonArray()) {
            // Arrays of different lengths stop at a cardinality message instead of comparing their
            // elements.
            if (a.getAsJsonArray().size() != b.getAsJsonArray().size()) return path + " cardinality actual=" + a.getAsJsonArray().size() + " expected=" + b.getAsJsonArray().size();
            for (int i = 0; i < a.getAsJsonArray().size(); ++i) { String nested = difference(a.getAsJsonArray().get(i), b.getAsJsonArray().get(i), path + "/" + i); if (!nested.isEmpty()) return nested; }
        }
        // Reached for differing primitives, for mismatched kinds, or when unequal containers show
        // no differing child.
        return path + " actual=" + a + " expected=" + b;
    }
    /**
     * Encodes the stack's crafting remainder with the audit's ops. A missing template or empty
     * result becomes {}, so items without a remainder still produce a comparable value.
     */
    static JsonElement remainder(PackRecipeAudit audit, ItemStack stack) {
        var template = stack.getCraftingRemainder(); ItemStack result = template == null ? ItemStack.EMPTY : template.create();
        return result.isEmpty() ? new JsonObject() : ItemStack.CODEC.encodeStart(audit.ops, result).getOrThrow();
    }
    /**
     * Live SecretRooms config in a fixed key order. Its hash is stored in the guard, and snapshot
     * puts it where the pinned config is compared.
     */
    static JsonObject config() {
        JsonObject result = new JsonObject(); result.addProperty("survival_mode_helmet", (Boolean) SecretConfig.SURVIVAL_MODE_HELMET.get()); result.addProperty("copy_light", (Boolean) SecretConfig.COPY_LIGHT.get()); result.addProperty("only_full_blocks", (Boolean) SecretConfig.ONLY_FULL_BLOCKS.get());
        Gson gson = new Gson(); result.add("mirror_blacklist", gson.toJsonTree(SecretConfig.MIRROR_BLACKLIST.get())); result.add("replacement_blacklist", gson.toJsonTree(SecretConfig.REPLACEMENT_BLACKLIST.get())); result.add("tile_entity_whitelist", gson.toJsonTree(SecretConfig.TILE_ENTITY_WHITELIST.get()));
        return result;
    }
    /**
     * True only while no pinned SecretRooms item id appears in RecycleEconomy's droppable set or
     * among its weight keys.
     */
    static boolean rewardsOff() { var ids = expected().getAsJsonObject("items").keySet(); return Collections.disjoint(ids, RecycleEconomy.droppable) && Collections.disjoint(ids, RecycleEconomy.weights.keySet()); }
    static boolean tfGuards() {
        // Both shapeless uncrafting and reverseRecipeBlacklist must be off. Every
        // required_TF_guards entry must be present in disableUncraftingRecipes, while extra
        // entries in that list do not fail the check.
        if (TFConfig.allowShapelessUncrafting || TFConfig.reverseRecipeBlacklist) return false;
        for (JsonElement guard : expected().getAsJsonArray("required_TF_guards")) if (!TFConfig.disableUncraftingRecipes.contains(guard.getAsString())) return false;
        return true;
    }
    /**
     * Resolves each raw_loot id against the server's reloadable loot registry, keyed in sorted
     * order. A missing table throws from orElseThrow rather than being skipped.
     */
    static Map<String, Object> lootObjects(PackRecipeAudit audit) {
        TreeMap<String, Object> result = new TreeMap<>(); var lookup = audit.server.reloadableRegistries().lookup().lookupOrThrow(Registries.LOOT_TABLE);
        for (String id : model().getAsJsonObject("raw_loot").keySet()) result.put(id, lookup.get(ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id))).orElseThrow().value());
        return result;
    }
    static void verifyLoot(PackRecipeAudit audit) {
        Map<String, Object> actual = lootObjects(audit);
        for (var entry : model().getAsJsonObject("raw_loot").entrySet()) {
            // The pinned JSON and the live table both pass through the same codec before
            // comparison, so canonical encodings are compared rather than the pinned text's
            // layout.
            LootTable parsed = LootTable.DIRECT_CODEC.parse(audit.ops, entry.getValue()).getOrThrow();
            require(LootTable.DIRECT_CODEC.encodeStart(audit.ops, parsed).getOrThrow().equals(LootTable.DIRECT_CODEC.encodeStart(audit.ops, (LootTable) actual.get(entry.getKey())).getOrThrow()), "Source/native SecretRooms loot differs: " + entry.getKey());
        }
    }
    /**
     * Builds JSON shaped like the pinned expected object from live registries. source_loot_sha256,
     * required_TF_guards and mechanics are copied from expected, so the equality check in bind
     * effectively tests the model tag, recipes, recipe classes, ingredients, items, block loot
     * keys and config.
     */
    static JsonObject snapshot(PackRecipeAudit audit) throws Exception {
        JsonObject result = new JsonObject(); result.addProperty("model", "secretrooms-source-mechanics-v1");
        JsonObject recipes = new JsonObject(), classes = new JsonObject(); TreeMap<String, RecipeHolder<?>> ordered = new TreeMap<>();
        for (RecipeHolder<?> holder : audit.server.getRecipeManager().getRecipes()) if (holder.id().identifier().getNamespace().equals("secretroomsmod")) ordered.put(holder.id().identifier().toString(), holder);
        // The secretroomsmod recipe IDs must equal the pinned set exactly, so an added or missing
        // recipe fails before anything is encoded.
        require(ordered.keySet().equals(expected().getAsJsonObject("recipes").keySet()), "Exact49 SecretRooms source recipe IDs");
        for (var entry : ordered.entrySet()) {
            Recipe<?> recipe = entry.getValue().value(); String type = recipe.getClass().getName();
            // Class names are matched exactly, so subclasses of the two vanilla recipe types are
            // rejected.
            require(Set.of("net.minecraft.world.item.crafting.ShapedRecipe", "net.minecraft.world.item.crafting.ShapelessRecipe").contains(type), "Unreviewed SecretRooms recipe class");
            // The remainder logic must be the inherited vanilla one, not a custom override.
            require(recipe.getClass().getMethod("getRemainingItems", CraftingInput.class).getDeclaringClass().getName().equals("net.minecraft.world.item.crafting.CraftingRecipe"), "Custom SecretRooms remainder owner");
            // Deep copies keep later changes to the snapshot from reaching audit.encodedRecipes.
            recipes.add(entry.getKey(), audit.encodedRecipes.get(entry.getKey()).deepCopy()); classes.addProperty(entry.getKey(), type);
        }
        result.add("recipes", recipes); result.add("recipe_classes", classes);
        JsonObject ingredients = new JsonObject();
        for (String encoded : expected().getAsJsonObject("ingredients").keySet()) {
            // Each pinned key is an encoded ingredient string. Every item it accepts is recorded
            // with its remainder, sorted by id, and that item's default stack must pass the
            // ingredient's own test.
            Ingredient ingredient = Ingredient.CODEC.parse(audit.ops, new JsonPrimitive(encoded)).getOrThrow(); TreeMap<String, JsonObject> holders = new TreeMap<>();
            for (Holder<Item> holder : ingredient.items().toList()) { ItemStack stack = holder.value().getDefaultInstance(); String id = PackRecipeAudit.id(stack.getItem()); require(ingredient.test(stack), "Default source ingredient mismatch"); JsonObject shape = new JsonObject(); shape.addProperty("id", id); shape.add("remainder", remainder(audit, stack)); require(holders.put(id, shape) == null, "Duplicate native source holder"); }
            JsonArray array = new JsonArray(); holders.values().forEach(array::add); ingredients.add(encoded, array);
        }
        result.add("ingredients", ingredients);
        JsonObject items = new JsonObject();
        // Covers every registered secretroomsmod item, not just recipe items, so any item added to
        // the mod changes the snapshot and fails the comparison.
        for (Item item : BuiltInRegistries.ITEM) { String id = PackRecipeAudit.id(item); if (!id.startsWith("secretroomsmod:")) continue; ItemStack sample = item.getDefaultInstance(); JsonObject shape = new JsonObject(); shape.addProperty("class", item.getClass().getName()); shape.addProperty("max_stack", sample.getMaxStackSize()); shape.add("remainder", remainder(audit, sample)); items.add(id, shape); }
        result.add("items", items);
        JsonObject blocks = new JsonObject();
        // Blocks without a loot table record "none" so that they still take part in the
        // comparison.
        for (Block block : BuiltInRegistries.BLOCK) { String id = BuiltInRegistries.BLOCK.getKey(block).toString(); if (id.startsWith("secretroomsmod:")) blocks.addProperty(id, block.getLootTable().map(key -> key.identifier().toString()).orElse("none")); }
        result.add("block_loot_keys", blocks); result.add("source_loot_sha256", expected().get("source_loot_sha256").deepCopy()); result.add("config", config()); result.add("required_TF_guards", expected().get("required_TF_guards").deepCopy());
        result.add("mechanics", expected().get("mechanics").deepCopy()); return result;
    }
    /**
     * Checks run in order: jar hash, TF guards, reward lists, loot, then snapshot equality. A
     * failure in any of them leaves audit.graph untouched. Only after the snapshot equals expected
     * are the water edges rewritten and the extra edges added.
     */
    static void bind(PackRecipeAudit audit) throws Exception {
        // The installed mod jar must match the reviewed artifact byte for byte.
        Path jar = ModList.getModFileById("secretroomsmod").getFile().getFilePath().toRealPath();
        require(Files.isRegularFile(jar) && HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(jar))).equals(model().get("production_sha256").getAsString()), "Exact source-reviewed SecretRooms raw artifact required");
        require(tfGuards(), "Five exact SecretRooms TF guards and shaped-only uncrafting required"); require(rewardsOff(), "All28 SecretRooms IDs remain nonreward"); verifyLoot(audit);
        JsonObject actual = snapshot(audit); require(actual.equals(expected()), "SecretRooms source/native mechanics differs: " + difference(actual, expected(), "body"));
        // Water recipes hand back the bucket, so the edge gains a bucket output.
        for (String id : List.of("secretroomsmod:solid_air_w_bp", "secretroomsmod:solid_air_w_br", "secretroomsmod:solid_air_w_m")) {
            // Exactly one edge from this recipe must exist; zero or several fail the require.
            java.util.List<EconomyGraph.Edge> candidates = audit.graph.edges.stream().filter(edge -> edge.source().equals(id)).toList(); require(candidates.size() == 1, "Exact existing water recipe edge required");
            EconomyGraph.Edge old = candidates.getFirst(); JsonObject reviewed = expected().getAsJsonObject("recipes").getAsJsonObject(id);
            // The edge is rewritten only while it still has the reviewed shapeless inputs and
            // single reviewed result, so an edge already changed in any way fails here.
            require(old.inputs().equals(audit.shapeless(reviewed)) && old.outputs().equals(List.of(audit.result(reviewed.get("result")))), "Unreviewed original water edge");
            List<EconomyGraph.Term> outputs = new ArrayList<>(old.outputs()); outputs.add(new EconomyGraph.Term("minecraft:bucket", 1L));
            // The old edge is removed before the replacement is added, so outputs [result] become
            // [result, minecraft:bucket x1] with the same inputs.
            audit.graph.edges.remove(old); audit.graph.add(id, old.inputs(), outputs);
        }
        // Extra edges come straight from the pinned model and are added without checking them
        // against live recipes.
        for (JsonElement each : model().getAsJsonArray("extra_edges")) { JsonObject edge = each.getAsJsonObject(); audit.graph.add(edge.get("source").getAsString(), terms(edge.getAsJsonArray("inputs")), terms(edge.getAsJsonArray("outputs"))); }
        // The fingerprint hashes the verified snapshot. The guard stores a fresh lootObjects map
        // for parametersMatch to compare against later.
        audit.dataFingerprints.put(KEY, PackRecipeAudit.jsonHash(actual)); GUARDS.put(audit, new Guard(audit.server.getRecipeManager(), audit.server.getResourceManager(), lootObjects(audit), PackRecipeAudit.jsonHash(config())));
        audit.notes.add("SecretRooms source-bound49 vanilla recipes;3 water buckets return3 separate buckets across3 recipes,5 exact TF reverse guards,fire5:1 and retained-host paste refund1:1. Stored sample components are appearance/templates, not old-material credit. New28 rewards OFF. Source/native snapshot and prior23/49 capture do not claim player gameplay or duplication acceptance.");
    }
    /**
     * Converts pinned entries of the form {"choices":[ids],"count":n} into Terms, keeping the
     * choices in their pinned order. A missing field or a wrong type throws from Gson.
     */
    static List<EconomyGraph.Term> terms(JsonArray array) { ArrayList<EconomyGraph.Term> result = new ArrayList<>(); for (JsonElement element : array) { JsonObject term = element.getAsJsonObject(); ArrayList<String> choices = new ArrayList<>(); for (JsonElement choice : term.getAsJsonArray("choices")) choices.add(choice.getAsString()); result.add(new EconomyGraph.Term(choices, term.get("count").getAsLong())); } return result; }
    /**
     * Any throwable, including a failed loot lookup, yields false, and so does a missing guard for
     * this audit. The managers must be the very instances seen at bind, and the loot map, config
     * hash, TF guards and reward lists must all still match.
     */
    static boolean parametersMatch(PackRecipeAudit audit) { try { Guard guard = GUARDS.get(audit); return guard != null && guard.manager() == audit.server.getRecipeManager() && guard.resources() == audit.server.getResourceManager() && guard.loot().equals(lootObjects(audit)) && guard.config().equals(PackRecipeAudit.jsonHash(config())) && tfGuards() && rewardsOff(); } catch (Throwable ignored) { return false; } }
    private SecretRoomsEconomy() {}
}
