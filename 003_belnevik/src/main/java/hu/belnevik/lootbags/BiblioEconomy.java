/*
 * Checks the Biblio recipes against a pinned JSON snapshot and turns them into economy graph
 * edges. Building a Session first compares the installed mod file's SHA-256 with the pinned hash.
 * It then requires the native Biblio recipe set and each encoded recipe to equal the pinned ones,
 * and registers result and variant stacks as component states on the owning audit. After that,
 * adapt is called once per recipe: it expands ingredients into witness stacks, models each
 * ingredient as a net source that returns its remainder, runs the native recipe on every slot
 * alternative and adds one graph edge. Last, finish checks coverage, the TF policy and item
 * classes, adds the pinned extra edges and records a fingerprint.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jds.bibliocraft.helpers.BiblioItemProperties;
import jds.bibliocraft.helpers.BiblioVariantIngredient;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraftforge.fml.ModList;

import twilightforest.config.TFConfig;

/** Biblio native recipe/ingredient/remainder adapter. */
final class BiblioEconomy {
    /**
     * Reverses node. It strips a "|bibliocraft.variant=N" suffix and returns the plain id, so
     * "bibliocraft:x|bibliocraft.variant=3" becomes "bibliocraft:x" and ids without the marker
     * come back unchanged. The marker must be the first '|' in a bibliocraft: id. N must lie in
     * 1..65535; zero is rejected because node never appends it. A non-numeric N throws
     * NumberFormatException from parseInt.
     */
    static String baseItemId(String id) { int marker = id.indexOf("|bibliocraft.variant="); if (marker < 0) return id; require(id.startsWith("bibliocraft:") && id.indexOf('|') == marker, "Unreviewed Biblio node projection"); int value = Integer.parseInt(id.substring(marker + "|bibliocraft.variant=".length())); require(value > 0 && value <= 0xffff, "Literal Biblio node range"); return id.substring(0, marker); }

    /** Appends the Biblio variant to the node id when it is non-zero. */
    static String node(ItemStack stack, String id) { if (!PackRecipeAudit.id(stack.getItem()).startsWith("bibliocraft:")) return id; int variant = BiblioItemProperties.variant(stack); return variant == 0 ? id : id + "|bibliocraft.variant=" + variant; }

    static Session bind(PackRecipeAudit owner) throws Exception { return new Session(owner); }
    /**
     * Every check in this class fails by throwing IllegalStateException, so one broken invariant
     * aborts the whole audit instead of producing a partial graph.
     */
    static void require(boolean ok, String message) { if (!ok) throw new IllegalStateException(message); }
    private BiblioEconomy() {}
    /**
     * Per-audit Biblio state. The caches are keyed by ingredient JSON hash, so equal ingredient
     * definitions in different recipes share witnesses and net terms.
     */
    static final class Session {
        /**
         * recipes is the pinned source set; ledger gathers execution witnesses per recipe id;
         * witnesses gathers ingredient/remainder witnesses per ingredient hash. All three feed
         * snapshot.
         */
        final PackRecipeAudit audit; final Object manager, resources; final JsonObject recipes = BiblioSourcePins.DATA.getAsJsonObject("recipes"), ledger = new JsonObject(), witnesses = new JsonObject();
        /**
         * costs maps an ingredient hash to its net term, stacks maps it to its cached witness
         * stacks, and seen records the recipe ids that adapt finished, which finish compares with
         * the pinned set.
         */
        final Map<String, EconomyGraph.Term> costs = new TreeMap<>(); final Map<String, List<ItemStack>> stacks = new TreeMap<>(); final Set<String> seen = new TreeSet<>();
        Session(PackRecipeAudit owner) throws Exception {
            audit = owner; manager = audit.server.getRecipeManager(); resources = audit.server.getResourceManager();
            // The audit's biblioSession is assigned only after the hash matches, so a failed check
            // leaves the audit without a session.
            Path artifact = ModList.getModFileById("bibliocraft").getFile().getFilePath().toRealPath(); require(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(artifact))).equals(BiblioSourcePins.DATA.get("production_sha256").getAsString()), "Exact source-reviewed Biblio preview7 required"); audit.biblioSession = this;
            // The TreeMap keeps the recipes ordered by id, so state registration below follows a
            // stable order.
            TreeMap<String, RecipeHolder<?>> nativeRecipes = new TreeMap<>(); for (RecipeHolder<?> holder : audit.server.getRecipeManager().getRecipes()) if (holder.id().identifier().getNamespace().equals("bibliocraft")) nativeRecipes.put(holder.id().identifier().toString(), holder);
            // Both sets must be equal, so any extra or missing native Biblio recipe fails here
            // before any recipe is encoded.
            require(nativeRecipes.keySet().equals(recipes.keySet()), "Exact344 source Biblio recipes required");
            for (RecipeHolder<?> holder : nativeRecipes.values()) {
                // The recipe is re-encoded with the direct codec and compared structurally with
                // the pinned JSON, so any field that differs counts as drift.
                JsonObject encoded = Recipe.DIRECT_CODEC.encodeStart(audit.ops, holder.value()).getOrThrow().getAsJsonObject(); require(encoded.equals(recipes.get(holder.id().identifier().toString())), "Source/native Biblio recipe drift: " + holder.id());
                // The result is registered as a component state, so the plain-ingredient matching
                // in alternatives can later find component-carrying stacks.
                audit.addState(ItemStack.CODEC.parse(audit.ops, encoded.get("result")).getOrThrow());
                for (JsonElement token : tokens(encoded)) if (token.isJsonObject() && PackRecipeAudit.text(token.getAsJsonObject(), "type", "").equals("bibliocraft:variant")) {
                    // Every item × listed variant stack is registered up front. Because of this,
                    // plain ingredients in later recipes can be matched against these variant
                    // stacks in alternatives.
                    Ingredient ingredient = Ingredient.CODEC.parse(audit.ops, token).getOrThrow(); require((Object) ingredient instanceof BiblioVariantIngredient, "Native Biblio variant owner changed"); BiblioVariantIngredient variant = (BiblioVariantIngredient) (Object) ingredient; require(!variant.isSimple(), "Biblio variant must remain component sensitive"); for (Holder<Item> item : variant.items().toList()) for (int value : variant.variants()) audit.addState(BiblioItemProperties.variantStack(new ItemStack(item), value));
                }
            }
        }
        /**
         * Flattens ingredients in slot order. A shaped recipe is read row-major with ' ' as
         * JsonNull, so pattern ["A ","BA"] gives [A, null, B, A]. A shapeless recipe uses its
         * ingredients array as it is.
         */
        List<JsonElement> tokens(JsonObject recipe) { ArrayList<JsonElement> tokens = new ArrayList<>(); if (recipe.has("key")) { JsonObject key = recipe.getAsJsonObject("key"); for (JsonElement row : recipe.getAsJsonArray("pattern")) for (char ch : row.getAsString().toCharArray()) tokens.add(ch == ' ' ? JsonNull.INSTANCE : key.get("" + ch)); } else recipe.getAsJsonArray("ingredients").forEach(tokens::add); return tokens; }
        String key(JsonElement ingredient) { return PackRecipeAudit.jsonHash(ingredient); }
        /**
         * Memoized per JSON hash. It returns the concrete stacks the native ingredient accepts,
         * keyed by node id in a TreeMap, so the list is sorted and has one stack per node.
         */
        List<ItemStack> alternatives(JsonElement json) {
            String hash = key(json); if (stacks.containsKey(hash)) return stacks.get(hash); Ingredient ingredient = Ingredient.CODEC.parse(audit.ops, json).getOrThrow(); TreeMap<String, ItemStack> accepted = new TreeMap<>();
            if ((Object) ingredient instanceof BiblioVariantIngredient) {
                // The variant JSON must have exactly the keys items, variants and type; any other
                // field fails.
                BiblioVariantIngredient variant = (BiblioVariantIngredient) (Object) ingredient; require(json.isJsonObject() && json.getAsJsonObject().keySet().equals(Set.of("items", "variants", "type")), "Unreviewed Biblio variant schema");
                for (Holder<Item> item : variant.items().toList()) {
                    // A stack with no custom data must be accepted exactly when variant 0 is
                    // listed.
                    require(variant.test(new ItemStack(item)) == variant.variants().contains(0), "Absent custom data must mean variant0");
                    for (int value : variant.variants()) {
                        // Each listed value is turned into a witness stack that the native test
                        // must accept.
                        require(value >= 0 && value <= 0xffff, "Literal bounded variant"); ItemStack witness = BiblioItemProperties.variantStack(new ItemStack(item), value); require(variant.test(witness), "Native literal variant witness rejected");
                        // A copy gets unrelated custom data and a custom name. It must still be
                        // accepted and stay unchanged, which shows that the test depends only on
                        // the variant.
                        ItemStack mutableWitness = witness.copy(); CompoundTag tag = mutableWitness.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); tag.putString("economy_predicate_witness", "unrelated"); mutableWitness.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)); mutableWitness.set(DataComponents.CUSTOM_NAME, Component.literal("Biblio predicate witness"));
                        ItemStack immutable = mutableWitness.copy(); require(variant.test(mutableWitness) && ItemStack.matches(mutableWitness, immutable), "Variant must accept unrelated native name/data without mutation");
                        // The plain witness is stored, not the decorated copy, so node ids stay
                        // the same as the ones built elsewhere.
                        accepted.put(audit.node(witness), witness);
                    }
                    // Finds the smallest unlisted value and requires it to be rejected. For
                    // variants [0,1,2] it tests 3. If every value 0..65535 were listed, the
                    // counter ends at 65536 and the check is skipped.
                    int unlisted = 0; while (variant.variants().contains(unlisted) && unlisted <= 0xffff) unlisted++; if (unlisted <= 0xffff) require(!variant.test(BiblioItemProperties.variantStack(new ItemStack(item), unlisted)), "No variant wildcard/cross-wood acceptance");
                }
                require(!variant.test(ItemStack.EMPTY), "Empty variant input accepted");
            } else {
                // Plain ingredient: the default stack of each listed item, kept only if the
                // ingredient itself accepts it.
                for (Holder<Item> item : ingredient.items().toList()) { ItemStack canonical = new ItemStack(item); if (ingredient.test(canonical)) accepted.put(audit.node(canonical), canonical); }
                // Adds every registered component state the ingredient accepts, at count 1.
                // Results therefore depend on states registered earlier by the constructor, net
                // and execute.
                for (ItemStack state : audit.componentStates) if (ingredient.test(state)) accepted.put(audit.node(state), state.copyWithCount(1));
            }
            require(!accepted.isEmpty(), "No native Biblio ingredient witnesses: " + json);
            // Each witness's getCraftingRemainder must be declared by one of the three listed
            // classes; any other override is rejected.
            for (ItemStack stack : accepted.values()) { String owner = remainderOwner(stack); require(owner.equals("net.minecraft.world.item.Item") || owner.equals("net.minecraftforge.common.extensions.IForgeItem") || owner.equals("jds.bibliocraft.items.ItemFramingSaw"), "Unreviewed stack-sensitive ingredient remainder: " + owner); }
            // The immutable list is cached, so later calls with equal JSON return the same
            // witnesses.
            List<ItemStack> result = List.copyOf(accepted.values()); stacks.put(hash, result); return result;
        }
        /**
         * getMethod finds the public method, including inherited ones, and its declaring class
         * names the implementation in effect for this item.
         */
        String remainderOwner(ItemStack stack) { try { return stack.getItem().getClass().getMethod("getCraftingRemainder", ItemStack.class).getDeclaringClass().getName(); } catch (ReflectiveOperationException broken) { throw new IllegalStateException("Missing native remainder method", broken); } }
        /**
         * Once net has run for this hash, the cached choices are the single virtual source node.
         * Before that, the choices are the node ids of all alternatives. The count always comes
         * from the argument.
         */
        EconomyGraph.Term ingredient(JsonElement ingredient, long count) { String hash = key(ingredient); if (costs.containsKey(hash)) return new EconomyGraph.Term(costs.get(hash).choices(), count); ArrayList<String> choices = new ArrayList<>(); for (ItemStack stack : alternatives(ingredient)) choices.add(audit.node(stack)); return new EconomyGraph.Term(choices, count); }

        /** Values both a complete input and its exactly preserved default remainder as one bounded source ingredient. */
        EconomyGraph.Term net(JsonElement ingredient) {
            // Cached per hash. The virtual source node gets a value of 1_000_000 only if none is
            // set yet.
            String hash = key(ingredient); if (costs.containsKey(hash)) return costs.get(hash); String source = "virtual/bibliocraft/net/" + hash; audit.graph.values.putIfAbsent(source, 1_000_000L);
            JsonArray witness = new JsonArray(); for (ItemStack stack : alternatives(ingredient)) {
                // One edge per alternative: 1 of the concrete stack yields 1 source unit plus its
                // default remainder. Every accepted input therefore converts into the same bounded
                // source.
                ArrayList<EconomyGraph.Term> outputs = new ArrayList<>(); outputs.add(new EconomyGraph.Term(source, 1L)); ItemStackTemplate remainderTemplate = stack.getCraftingRemainder(); ItemStack remainder = remainderTemplate == null ? ItemStack.EMPTY : remainderTemplate.create();
                // A non-empty remainder is registered as a state and returned with its own count,
                // so its value is not lost in the conversion.
                if (!remainder.isEmpty()) { audit.addState(remainder); outputs.add(new EconomyGraph.Term(audit.node(remainder), remainder.getCount())); }
                // The edge id joins the hash and the input node so it is unique for each
                // alternative. An empty remainder is recorded as {}.
                audit.graph.add("bibliocraft/net/" + hash + "/" + audit.node(stack), List.of(new EconomyGraph.Term(audit.node(stack), 1L)), outputs); JsonObject examined = new JsonObject(); examined.add("input", ItemStack.CODEC.encodeStart(audit.ops, stack).getOrThrow()); examined.add("remainder", remainder.isEmpty() ? new JsonObject() : ItemStack.CODEC.encodeStart(audit.ops, remainder).getOrThrow()); witness.add(examined);
            } JsonObject definition = new JsonObject(); definition.add("definition", ingredient.deepCopy()); definition.add("native_holder_variant_remainders", witness); witnesses.add(hash, definition); EconomyGraph.Term term = new EconomyGraph.Term(source, 1L); costs.put(hash, term); return term;
        }
        /**
         * Loads the pinned typed result. For the atlas recipe it copies the centre slot's (1,1)
         * component patch onto that result. The pinned enchantments are then put back, so name and
         * data carry over but the enchantments are replaced.
         */
        ItemStack expected(String recipeId, CraftingInput actualInput, boolean enchantedAtlas) { JsonElement json = BiblioSourcePins.DATA.getAsJsonObject("typed_source_results").get(recipeId); require(json != null, "Missing source-typed Biblio result"); ItemStack result = ItemStack.CODEC.parse(audit.ops, json).getOrThrow(); if (enchantedAtlas) { ItemEnchantments copied = result.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); result.applyComponents(actualInput.getItem(1, 1).getComponentsPatch()); result.set(DataComponents.ENCHANTMENTS, copied); } return result; }
        JsonObject execute(String recipeId, CraftingRecipe recipe, List<ItemStack> inputs, int width, int height, boolean enchantedAtlas) { CraftingInput input = CraftingInput.of(width, height, inputs); List<ItemStack> preImmutable = inputs.stream().map(ItemStack::copy).toList(); require(recipe.matches(input, audit.server.overworld()), "Native Biblio positive recipe mismatch"); ItemStack result = recipe.assemble(input), expected = expected(recipeId, input, enchantedAtlas); require(ItemStack.matches(result, expected), "Native Biblio result/atlas patch/enchantment replacement differs: " + recipeId + " actualNBT=" + result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag() + " expectedNBT=" + expected.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
            // Loops over the native input, which may be trimmed, not over the caller's list. Each
            // slot's remaining item must equal the item's own default crafting remainder.
            NonNullList<ItemStack> remaining = recipe.getRemainingItems(input); require(remaining.size() == input.size(), "Native trimmed-input remainder slot cardinality"); JsonArray witness = new JsonArray(); for (int slot = 0; slot < input.size(); slot++) { ItemStackTemplate template = input.getItem(slot).getCraftingRemainder(); ItemStack exact = template == null ? ItemStack.EMPTY : template.create(); require(ItemStack.matches(remaining.get(slot), exact), "Native default recipe remainder differs"); witness.add(remaining.get(slot).isEmpty() ? new JsonObject() : ItemStack.CODEC.encodeStart(audit.ops, remaining.get(slot)).getOrThrow()); }
            for (int slot = 0; slot < inputs.size(); slot++) require(ItemStack.matches(inputs.get(slot), preImmutable.get(slot)), "Native recipe mutated source stack");
            JsonObject executed = new JsonObject(); executed.add("actual_result", ItemStack.CODEC.encodeStart(audit.ops, result).getOrThrow()); executed.addProperty("actual_result_custom_data_snbt", result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().toString()); executed.addProperty("source_result_custom_data_snbt", expected.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().toString()); executed.addProperty("native_input_width", input.width()); executed.addProperty("native_input_height", input.height()); executed.addProperty("native_input_size", input.size()); executed.add("actual_remaining_items", witness); return executed; }
        /** Returns true when the recipe belongs to Biblio and has been audited and added to the graph. */
        boolean adapt(RecipeHolder<?> holder, String id, String type, JsonObject recipe) throws Exception {
            // The recipe must be one of three serializers and a CraftingRecipe that keeps the base
            // getRemainingItems. That allows default remainders to be modelled in net.
            if (!id.startsWith("bibliocraft:")) return false; require(recipes.has(id) && recipes.get(id).equals(recipe), "Unreviewed Biblio source recipe"); boolean atlas = type.equals("bibliocraft:enchanted_atlas"); require(Set.of("minecraft:crafting_shaped", "minecraft:crafting_shapeless", "bibliocraft:enchanted_atlas").contains(type), "Unreviewed Biblio serializer"); require(holder.value() instanceof CraftingRecipe, "Biblio crafting owner required"); CraftingRecipe owner = (CraftingRecipe) holder.value(); require(owner.getClass().getMethod("getRemainingItems", CraftingInput.class).getDeclaringClass().getName().equals("net.minecraft.world.item.crafting.CraftingRecipe"), "Unreviewed custom Biblio recipe remainder");
            // Shaped recipes take their size from the pattern. Shapeless recipes use width min(3,
            // n) and height ceil(n/width), so 5 tokens give 3×2, padded with one null.
            List<JsonElement> tokens = tokens(recipe); int width = recipe.has("pattern") ? recipe.getAsJsonArray("pattern").get(0).getAsString().length() : Math.min(3, tokens.size()), height = recipe.has("pattern") ? recipe.getAsJsonArray("pattern").size() : (tokens.size() + width - 1) / width; while (tokens.size() < width * height) tokens.add(JsonNull.INSTANCE);
            // The baseline grid uses the first alternative per slot. slotNets gets one net term
            // per non-empty slot, so an ingredient that repeats is counted once per slot.
            ArrayList<ItemStack> first = new ArrayList<>(); ArrayList<EconomyGraph.Term> slotNets = new ArrayList<>(); for (JsonElement ingredient : tokens) { if (ingredient.isJsonNull()) { first.add(ItemStack.EMPTY); continue; } first.add(alternatives(ingredient).getFirst().copy()); slotNets.add(net(ingredient)); }
            // After the baseline run, each alternative of each slot is run with every other slot
            // at its baseline, so every accepted stack is executed at least once.
            JsonObject oneEach = execute(id, owner, first, width, height, atlas); JsonArray variants = new JsonArray(); for (int slot = 0; slot < tokens.size(); slot++) if (!tokens.get(slot).isJsonNull()) for (ItemStack alternative : alternatives(tokens.get(slot))) { ArrayList<ItemStack> variant = first.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new)); variant.set(slot, alternative.copy()); JsonObject example = execute(id, owner, variant, width, height, atlas); example.addProperty("slot", slot); example.add("actual_input", ItemStack.CODEC.encodeStart(audit.ops, alternative).getOrThrow()); variants.add(example); }
            // Atlas only: the centre (index 4 of the 3×3) gets custom data, a name and empty
            // enchantments. expected must then keep the name and data but restore the pinned
            // enchantments.
            if (atlas) { require(width == 3 && height == 3, "Native atlas grid shape"); ArrayList<ItemStack> named = first.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new)); ItemStack center = named.get(4); CompoundTag tag = new CompoundTag(); tag.putString("atlas_patch_witness", "preserved"); center.set(DataComponents.CUSTOM_DATA, CustomData.of(tag)); center.set(DataComponents.CUSTOM_NAME, Component.literal("Atlas preserved name")); center.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); oneEach.add("actual_named_atlas_patch_replacement", execute(id, owner, named, width, height, true)); } oneEach.add("all_holder_variant_slot_cases", variants); ledger.add(id, oneEach); seen.add(id);
            // Model the executed value flow as one graph edge.
            audit.graph.add(id, slotNets, List.of(audit.result(recipe.get("result")))); return true;
        }
        JsonObject mechanics() { return BiblioSourcePins.DATA.getAsJsonObject("source_mechanics"); }

        /**
         * False if twilight is off, any listed TFConfig switch is on, any required guard id is
         * missing from disableUncraftingRecipes, or a pinned Biblio item id appears in the
         * RecycleEconomy drop set or weights.
         */
        boolean sourcePolicy() { if (!audit.twilight || TFConfig.reverseRecipeBlacklist || TFConfig.allowShapelessUncrafting || TFConfig.disableEntireTable || TFConfig.disableUncraftingOnly || TFConfig.flipUncraftingModIdList) return false; for (JsonElement id : mechanics().getAsJsonArray("required_TF_guards")) if (!TFConfig.disableUncraftingRecipes.contains(id.getAsString())) return false; var sourceClasses = mechanics().getAsJsonObject("item_classes").keySet(); return Collections.disjoint(sourceClasses, RecycleEconomy.droppable) && Collections.disjoint(sourceClasses, RecycleEconomy.weights.keySet()); }
        /**
         * Parses pinned {choices, count} objects into graph terms.
         */
        List<EconomyGraph.Term> terms(JsonArray array) { ArrayList<EconomyGraph.Term> result = new ArrayList<>(); for (JsonElement item : array) { JsonObject term = item.getAsJsonObject(); ArrayList<String> choices = new ArrayList<>(); for (JsonElement choice : term.getAsJsonArray("choices")) choices.add(choice.getAsString()); result.add(new EconomyGraph.Term(choices, term.get("count").getAsLong())); } return result; }
        /**
         * Order: full recipe coverage, the policy, and then registry classes compared with the
         * pinned map, all before extra edges are added and the snapshot is fingerprinted.
         */
        void finish() { require(seen.equals(recipes.keySet()), "Incomplete Biblio native recipe coverage"); require(sourcePolicy(), "Biblio requires two exact printing/TF reverse guards and all68 rewards OFF"); JsonObject classes = new JsonObject(); for (Item item : BuiltInRegistries.ITEM) { String id = PackRecipeAudit.id(item); if (id.startsWith("bibliocraft:")) classes.addProperty(id, item.getClass().getName()); } require(classes.equals(mechanics().getAsJsonObject("item_classes")), "Biblio source item registration/class drift"); for (JsonElement item : mechanics().getAsJsonArray("extra_edges")) { JsonObject edge = item.getAsJsonObject(); audit.graph.add(edge.get("source").getAsString(), terms(edge.getAsJsonArray("inputs")), terms(edge.getAsJsonArray("outputs"))); } audit.dataFingerprints.put("bibliocraft/native-recipes-and-remainders", PackRecipeAudit.jsonHash(snapshot())); audit.notes.add("Biblio source closure:16 explicit workbench/death/typesetting/printing/typewriter/map/metadata edges. BigBook and StockroomCatalog TF reverse recipes are disabled because blank vanilla books can be printed into these saved types. All68 Biblio rewards remain OFF; no namespace-zero policy. Nested atlas plate copies contain only filled maps, whose existing potential is0; base atlas counts remain1. Native migration/drop/GUI acceptance remains separate."); }
        /**
         * Deep copies keep the fingerprinted tree apart from the live ledgers and the pinned data.
         */
        JsonObject snapshot() { JsonObject root = new JsonObject(); root.addProperty("model", "bibliocraft-preview7-native-variants-atlas-source-mechanics-v2"); root.add("source_recipes", recipes.deepCopy()); root.add("native_recipe_witnesses", ledger.deepCopy()); root.add("native_ingredient_witnesses", witnesses.deepCopy()); root.add("source_mechanics", mechanics().deepCopy()); return root; }
        /**
         * Reference comparison: this is true only while the server still has the same recipe and
         * resource manager objects seen at construction and the policy still holds.
         */
        boolean unchanged() { return manager == audit.server.getRecipeManager() && resources == audit.server.getResourceManager() && sourcePolicy(); }
    }
}
