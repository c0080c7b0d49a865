/*
 * Builds an economy graph of item and fluid transformations from the server's loaded recipes and
 * mod data, and checks installed mod files and encoded data against pinned SHA-256 hashes. run()
 * is the entry point: it snapshots configs, hashes mod files, adds storage-drawer and Forgeweave
 * station edges, binds optional mod sessions, then encodes every recipe and offers it to the bound
 * adapters in a fixed order before the generic adapt switch. Failures are collected as strings in
 * errors instead of being thrown, so one bad recipe or module does not stop the rest.
 * parametersMatch later compares the binding suppliers and config snapshots with live values, and
 * verifyData compares the collected fingerprints with a pinned resource.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaquadro.minecraft.storagedrawers.config.CompTierRegistry;
import com.jaquadro.minecraft.storagedrawers.config.ConversionRegistry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import dev.torretec.forgeweave.casting.CastingRecipe;
import dev.torretec.forgeweave.config.ForgeweaveConfig;
import dev.torretec.forgeweave.fluid.ForgeweaveFluids;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.item.ForgeweaveItems;
import dev.torretec.forgeweave.item.PartItem;
import dev.torretec.forgeweave.material.Material;
import dev.torretec.forgeweave.menu.PartBuilderRecipes;
import dev.torretec.forgeweave.modifier.EmbossingRecipe;
import dev.torretec.forgeweave.modifier.ModifierRecipe;
import dev.torretec.forgeweave.modifier.WorktableRecipe;
import dev.torretec.forgeweave.recipe.AlloyRecipe;
import dev.torretec.forgeweave.recipe.CoreTransformRecipe;
import dev.torretec.forgeweave.recipe.EntityMeltingRecipe;
import dev.torretec.forgeweave.recipe.MeltingRecipe;
import dev.torretec.forgeweave.recipe.SmelteryFuel;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.ModList;

import twilightforest.config.TFConfig;

/**
 * Per-run audit state shared with the mod-specific economy classes, which receive this instance
 * and read or extend its graph, errors, notes and sessions.
 */
final class PackRecipeAudit {
    /**
     * Stays null unless BiblioEconomy.bind succeeds in run; node() and prototype() only apply the
     * Biblio refinements while it is non-null.
     */
    BiblioEconomy.Session biblioSession;
    /**
     * Each binding supplier defaults to true, so parametersMatch passes for a mod that is absent;
     * run replaces it with the session's unchanged check after a successful bind, or with a
     * constant false after a failed bind or finish.
     */
    java.util.function.BooleanSupplier biblioBinding = () -> true;
    ChiselEconomy.Session chiselSession;
    java.util.function.BooleanSupplier chiselBinding = () -> true;
    L2Economy.Session l2Session;
    java.util.function.BooleanSupplier l2Binding = () -> true;
    ErebusEconomy.Session erebusSession;
    /**
     * Replaced by the supplier that ReliquaryEconomy.bind returns, or by false when the bind or
     * the later finish throws.
     */
    java.util.function.BooleanSupplier reliquaryBinding = () -> true;

    final MinecraftServer server;
    final EconomyGraph graph;
    final DynamicOps<JsonElement> ops;
    /**
     * Counts encoded recipes per serializer type string; the TreeMap keeps keys sorted, so
     * iteration order is stable.
     */
    final Map<String, Long> serializers = new TreeMap<>();
    /**
     * Entry counts per registry label, filled by registry().
     */
    final Map<String, Integer> registries = new TreeMap<>();
    /**
     * Holds "recipes" and "forgeweave/<label>" hashes; verifyData requires exactly this key set to
     * match the pinned file.
     */
    final Map<String, String> dataFingerprints = new TreeMap<>();
    /**
     * Every recipe's JSON keyed by recipe id; hashed into the "recipes" fingerprint once the
     * adapters have run.
     */
    final JsonObject encodedRecipes = new JsonObject();
    final List<String> errors = new ArrayList<>();
    final List<String> notes = new ArrayList<>();
    /**
     * Single-count copies of each distinct item-plus-components stack seen so far; ingredient()
     * tests these too, so ingredients that match only component-bearing stacks still find nodes.
     */
    final List<ItemStack> componentStates = new ArrayList<>();
    java.util.function.BooleanSupplier erebusBinding = () -> true;
    final boolean twilight;
    final boolean forgeweave;
    java.util.function.BooleanSupplier externalBinding = () -> true;
    java.util.function.BooleanSupplier dryingBinding = () -> true;
    java.util.function.BooleanSupplier combatBinding = () -> true;
    SpartanEconomy.Session combatSession;
    /**
     * Set only by verifyArtifacts when the storagedrawers hash equals the second entry of its pin
     * array; it switches off the add_upgrade copy edges and chooses the potentials resource in
     * soulRitualBind.
     */
    boolean drawersRepaired;
    /**
     * Config snapshot taken at the start of run; parametersMatch compares it with a fresh
     * drawerConfig() string.
     */
    String drawerSettings;
    /**
     * Config snapshot taken at the start of run; parametersMatch compares it with a fresh
     * twilightConfig() string.
     */
    String tfConfig;
    /**
     * Read by forgeweave(); it scales ore melting amounts and stays 0.0 when Forgeweave is absent,
     * where parametersMatch skips it.
     */
    double oreRatio;

    // Selects the reviewed resource variant for the loaded optional mods.
    String resourceSuffix() {
        // Parts are appended in a fixed order; for example, with abyssalcraft and ironchest loaded
        // and the third mod absent, this gives "-abyssal-iron". verifyData and soulRitualBind use
        // it to choose resource names.
        return (abyssal?"-abyssal":"")+(iron?"-iron":"")+(ModList.isLoaded("futureminecraf")?"-legacy4":"");
    }

    /**
     * Field initializers run before the constructor body, so these are set whenever resourceSuffix
     * is called.
     */
    final boolean abyssal = ModList.isLoaded("abyssalcraft");
    final boolean iron = ModList.isLoaded("ironchest");

    PackRecipeAudit(MinecraftServer server, EconomyGraph graph) {
        this.server = server;
        this.graph = graph;
        // A registry-aware JSON context lets item, tag and other registry references in recipes
        // encode and decode by id.
        this.ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        this.twilight = ModList.isLoaded("twilightforest");
        this.forgeweave = ModList.isLoaded("forgeweave");
    }

    /**
     * Registry key as "namespace:path"; every graph node for a plain item uses this form.
     */
    static String id(Item item) { return BuiltInRegistries.ITEM.getKey(item).toString(); }
    /**
     * A present key that is not a JSON primitive makes getAsString throw; the fallback covers only
     * a missing key.
     */
    static String text(JsonObject object, String key, String fallback) { return object.has(key) ? object.get(key).getAsString() : fallback; }
    static int count(JsonObject object, String key, int fallback) { return object.has(key) ? object.get(key).getAsInt() : fallback; }
    /**
     * A term with a single choice node and a count.
     */
    static EconomyGraph.Term one(String node, long count) { return new EconomyGraph.Term(node, count); }

    // Flowing fluids are folded onto their source fluid.
    static String fluid(String id) {
        var fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        // Flowing variants point to their source, so vanilla flowing water and still water both
        // become "fluid/minecraft:water" and share one node.
        if (fluid instanceof FlowingFluid flowing) id = BuiltInRegistries.FLUID.getKey(flowing.getSource()).toString();
        return "fluid/" + id;
    }

    /**
     * Forgeweave parts that carry a MATERIAL component get the node "<item id>|<material id>", so
     * each material's part is a separate node; any other stack, even with a material component,
     * uses only its item id.
     */
    String state(ItemStack stack) {
        Identifier material = stack.get(ForgeweaveDataComponents.MATERIAL.get());
        if (material != null && stack.getItem() instanceof PartItem) return id(stack.getItem()) + "|" + material;
        return id(stack.getItem());
    }

    String node(ItemStack stack) {
        // The node is built in layers: the Forgeweave state or plain id first, then the
        // AbyssalBlockEconomy refinement, then the Biblio refinement once a session exists. Edges
        // and values are keyed by these strings, so every caller must name stacks through here.
        String node = forgeweave ? state(stack) : id(stack.getItem());
        if (ModList.isLoaded("abyssalcraft")) node = AbyssalBlockEconomy.itemStateNode(stack, node);
        return biblioSession == null ? node : BiblioEconomy.node(stack, node);
    }

    void addState(ItemStack stack) {
        if (stack.isEmpty()) return;
        String node = node(stack);
        // New states get a default value of 1,000,000 unless some earlier step already priced the
        // node.
        graph.values.putIfAbsent(node, 1_000_000L);
        // isSameItemSameComponents ignores count, so one copy is kept per item and component set,
        // stored at count 1.
        if (componentStates.stream().noneMatch(existing -> ItemStack.isSameItemSameComponents(existing, stack))) componentStates.add(stack.copyWithCount(1));
    }

    EconomyGraph.Term ingredient(JsonElement element, long count) {
        // Custom ingredient types are routed by their "type" field: the Biblio, L2 and Reliquary
        // forms return their own terms, while the forgeweave and legacy component forms only
        // register a witness stack and then fall through to the generic decode.
        if (biblioSession != null && element.isJsonObject() && text(element.getAsJsonObject(), "type", "").equals("bibliocraft:variant")) return biblioSession.ingredient(element, count);
        if (element.isJsonObject() && text(element.getAsJsonObject(), "type", "").equals("l2archery:enchantment")) {
            // Without a bound L2 session this form cannot be priced, so it throws and run records
            // the recipe under "recipe adapter failed".
            if (l2Session == null) throw new IllegalStateException("L2 component ingredient without bound module");
            return l2Session.ingredient(element.getAsJsonObject(), count);
        }
        if (element.isJsonObject() && text(element.getAsJsonObject(), "type", "").equals("reliquary:components")) return ReliquaryEconomy.componentIngredient(this, element.getAsJsonObject(), count);
        if (element.isJsonObject() && text(element.getAsJsonObject(), "type", "").equals("forgeweave:components")) {
            JsonObject source = element.getAsJsonObject();
            // Only a "stack" field is understood; its stack goes into componentStates before the
            // decode below, so the test loop can match it.
            if (!source.has("stack")) throw new IllegalStateException("unsupported component schema "+element);
            addState(ItemStack.CODEC.parse(ops, source.get("stack")).getOrThrow());
        }
        if (element.isJsonObject() && text(element.getAsJsonObject(), "type", "").equals("futureminecraf:legacy_components")) LegacyEconomy.componentWitness(this, element.getAsJsonObject());
        // Throws when the vanilla codec cannot decode the element, which sends the whole recipe to
        // errors.
        Ingredient ingredient = Ingredient.CODEC.parse(ops, element).getOrThrow();
        TreeSet<String> choices = new TreeSet<>();
        // Each listed item is tested in its default form, because a component-aware ingredient can
        // list an item that it rejects without the right components.
        for (var holder : ingredient.items().toList()) {
            ItemStack stack = new ItemStack(holder.value());
            if (ingredient.test(stack)) choices.add(node(stack));
        }
        // States registered earlier in the run, such as Forgeweave parts and recipe results, can
        // satisfy the ingredient, so recipe order affects which choices appear.
        for (ItemStack stack : componentStates) if (ingredient.test(stack)) choices.add(node(stack));
        // An ingredient that lists items but matches no default stack and no known state is not
        // modelled and fails the recipe; one that lists nothing yields a term with no choices.
        if (choices.isEmpty() && ingredient.items().findAny().isPresent()) throw new IllegalStateException("unmodelled component ingredient " + element);
        // The TreeSet sorts and deduplicates choices, so the same ingredient always gives the same
        // term.
        return choices.isEmpty() ? new EconomyGraph.Term(List.of(), count) : new EconomyGraph.Term(List.copyOf(choices), count);
    }

    EconomyGraph.Term ingredient(Ingredient ingredient, long count) {
        // Encodes the object back to JSON so that typed ingredients go through the same dispatch
        // as recipe JSON.
        return ingredient(Ingredient.CODEC.encodeStart(ops, ingredient).getOrThrow(), count);
    }

    /**
     * Adds one term per non-space pattern cell, so a pattern of "##" and "# " gives three terms,
     * each built from key entry "#". Every symbol used in the pattern must exist in the key.
     */
    List<EconomyGraph.Term> shaped(JsonObject recipe) {
        List<EconomyGraph.Term> inputs = new ArrayList<>();
        JsonObject key = recipe.getAsJsonObject("key");
        for (JsonElement row : recipe.getAsJsonArray("pattern")) {
            for (char symbol : row.getAsString().toCharArray()) if (symbol != ' ') inputs.add(ingredient(key.get(String.valueOf(symbol)), 1));
        }
        return inputs;
    }

    /**
     * One count-1 term per listed entry; repeated ingredients stay as separate terms, not merged
     * counts.
     */
    List<EconomyGraph.Term> shapeless(JsonObject recipe) {
        List<EconomyGraph.Term> inputs = new ArrayList<>();
        for (JsonElement element : recipe.getAsJsonArray("ingredients")) inputs.add(ingredient(element, 1));
        return inputs;
    }

    /**
     * The result stack is registered as a state, and its count becomes the term count; for
     * example, a result of four planks gives a planks term with count 4.
     */
    EconomyGraph.Term result(JsonElement element) {
        ItemStack stack = ItemStack.CODEC.parse(ops, element).getOrThrow();
        addState(stack);
        return one(node(stack), stack.getCount());
    }

    void zero(String name, Collection<String> outputs) {
        // An edge with no inputs marks each output as obtainable for free; outputs are
        // deduplicated and each yields one unit.
        graph.add(name, List.of(), outputs.stream().distinct().map(output -> one(output, 1)).toList());
    }

    boolean tag(ItemStack stack, String tag) { return stack.is(TagKey.create(Registries.ITEM, Identifier.parse(tag))); }

    // Every loaded mod's content hash must match a reviewed pin; the second storagedrawers pin marks the repaired build.
    void verifyArtifacts() {
        // The pins resource is a JSON object mapping a mod id to a hash string or to an array of
        // accepted hashes.
        try (var input = PackRecipeAudit.class.getResourceAsStream("/lootbags/economy-artifacts.json")) {
            if (input == null) throw new IllegalStateException("missing reviewed artifact pins");
            JsonObject pins = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            for (var info : ModList.getMods()) {
                String modId = info.getModId();
                // These ids are exempt from pinning; every other loaded mod must appear in the
                // pins or it is reported.
                if (Set.of("minecraft", "forge", "lootbags").contains(modId)) continue;
                ModList.getModFileById(modId).getFile().getFilePath();
                // Hashes the whole content tree under the mod file's root with contentHash.
                String hash = contentHash(ModList.getModFileById(modId).getFile().findResource(""));
                boolean accepted = false;
                if (pins.has(modId)) {
                    JsonElement pinned = pins.get(modId);
                    // In an array, any matching entry accepts the mod; the position is tracked
                    // only to detect the storagedrawers entry at index 1.
                    if (pinned.isJsonArray()) {
                        int index = 0;
                        for (JsonElement value : pinned.getAsJsonArray()) {
                            if (value.getAsString().equals(hash)) {
                                accepted = true;
                                if (modId.equals("storagedrawers") && index == 1) drawersRepaired = true;
                            }
                            index++;
                        }
                    } else {
                        accepted = pinned.getAsString().equals(hash);
                    }
                }
                // A mod with no pin, or with a hash matching none of its pins, adds one error that
                // includes the computed hash.
                if (!accepted) errors.add("unreviewed artifact " + modId + " / " + hash);
            }
        } catch (Exception exception) {
            // A missing resource or any read or parse failure ends the loop, so mods after the
            // failing one go unchecked and one summary error is added.
            errors.add("artifact binding failed: " + exception);
        }
    }

    // Sorts object keys recursively so equal data hashes the same.
    static JsonElement canonical(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            // Object keys are rebuilt in TreeMap order at every depth; array order is kept because
            // it is meaningful.
            new TreeMap<>(element.getAsJsonObject().asMap()).forEach((name, value) -> out.add(name, canonical(value)));
            return out;
        }
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            element.getAsJsonArray().forEach(value -> out.add(canonical(value)));
            return out;
        }
        return element;
    }

    static String jsonHash(JsonElement element) {
        try {
            // SHA-256 over the canonical compact JSON in UTF-8, so {"b":1,"a":2} and {"a":2,"b":1}
            // give the same hex digest. Checked digest errors are rethrown as unchecked.
            return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(canonical(element).toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    void verifyData() {
        // Reads dataFingerprints, so it only gives a useful result once run has filled them; the
        // file name depends on resourceSuffix().
        try (var input = PackRecipeAudit.class.getResourceAsStream("/lootbags/economy-data-fingerprints" + resourceSuffix() + ".json")) {
            if (input == null) throw new IllegalStateException("reviewed recipe/loot data seal not built");
            JsonObject expected = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            // A key-set mismatch adds one general error; pinned keys missing from the actual set
            // show up only through this error, since the loop walks the actual entries.
            if (!expected.keySet().equals(dataFingerprints.keySet())) errors.add("unreviewed data set keys");
            for (var actual : dataFingerprints.entrySet()) {
                // Every actual entry whose key is absent or whose hash differs is reported with
                // its computed hash.
                if (!expected.has(actual.getKey()) || !expected.get(actual.getKey()).getAsString().equals(actual.getValue())) {
                    errors.add("unreviewed data set " + actual.getKey() + " / " + actual.getValue());
                }
            }
        } catch (Exception exception) {
            errors.add("reviewed data binding: " + exception);
        }
    }

    // Hashes the relative path and bytes of every regular file under root, in path order.
    static String contentHash(Path root) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (var files = Files.walk(root)) {
            // Paths are sorted and compared with forward slashes, so the same tree hashes the same
            // on Windows and Unix.
            for (Path file : files.filter(Files::isRegularFile).sorted(Comparator.comparing(path -> root.relativize(path).toString().replace('\\', '/'))).toList()) {
                digest.update(root.relativize(file).toString().replace('\\', '/').getBytes(StandardCharsets.UTF_8));
                // Zero-byte separators after the path and after the contents keep the boundaries
                // unambiguous; path "a" with contents "bc" hashes differently from path "ab" with
                // contents "c".
                digest.update((byte) 0);
                digest.update(Files.readAllBytes(file));
                digest.update((byte) 0);
            }
        }
        return java.util.HexFormat.of().formatHex(digest.digest());
    }

    void run() {
        // Config snapshots are taken first, so parametersMatch can later tell whether settings
        // changed after the audit.
        tfConfig = twilightConfig();
        drawerSettings = drawerConfig();
        // Must precede recipe adaptation, because drawersRepaired decides how
        // storagedrawers:add_upgrade is modelled.
        verifyArtifacts();
        if (ModList.isLoaded("storagedrawers")) try { drawers(); }
        catch (Throwable exception) { errors.add("Drawers conversions: " + exception); }
        // Runs before the recipe loop so that oreRatio, the material nodes and the part states in
        // componentStates exist when recipe ingredients are resolved.
        if (forgeweave) try { forgeweave(); }
        catch (Throwable exception) { errors.add("Forgeweave station audit: " + exception); }
        // Sessions are bound before the recipe loop because the adapter chain and node() consult
        // them; a failed bind leaves the session null and pins its binding to false.
        if (ModList.isLoaded("bibliocraft")) try {
            biblioSession = BiblioEconomy.bind(this);
            biblioBinding = biblioSession::unchanged;
        } catch (Throwable exception) {
            biblioBinding = () -> false;
            errors.add("Biblio native binding: " + exception);
        }
        if (ModList.isLoaded("chisel")) try {
            chiselSession = ChiselEconomy.bind(this);
            chiselBinding = chiselSession::unchanged;
        } catch (Throwable exception) {
            chiselBinding = () -> false;
            errors.add("Chisel native binding: " + exception);
        }
        if (ModList.isLoaded("l2archery")) try {
            l2Session = L2Economy.bind(this);
            l2Binding = l2Session::unchanged;
        } catch (Throwable exception) {
            l2Binding = L2Economy.FALSE;
            errors.add("L2 native binding: " + exception);
        }
        if (ModList.isLoaded("erebus")) try {
            erebusSession = ErebusEconomy.bind(this);
            erebusBinding = erebusSession::unchanged;
        } catch (Throwable exception) {
            erebusBinding = () -> false;
            errors.add("Erebus native binding: " + exception);
        }
        if (ModList.isLoaded("reliquary")) try {
            reliquaryBinding = ReliquaryEconomy.bind(this);
        } catch (Throwable exception) {
            reliquaryBinding = () -> false;
            errors.add("Reliquary native transformations: " + exception);
        }
        // Spartan binding has no supplier; combatBinding keeps its default unless SpartanEconomy
        // sets it.
        if (ModList.isLoaded("spartanshields")) try {
            SpartanEconomy.bind(this);
        } catch (Throwable exception) {
            errors.add("Spartan native transformations: " + exception);
        }
        // Each recipe is handled in its own try, so one failing recipe adds one error and the loop
        // goes on.
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            try {
                Recipe<?> recipe = holder.value();
                // DIRECT_CODEC includes the "type" field, which picks the adapter below.
                JsonObject encoded = Recipe.DIRECT_CODEC.encodeStart(ops, recipe).getOrThrow().getAsJsonObject();
                String type = text(encoded, "type", "");
                String id = holder.id().identifier().toString();
                // Every recipe is counted and stored before adaptation, so even unhandled recipes
                // count toward serializers and the recipes fingerprint.
                serializers.merge(type, 1L, Long::sum);
                encodedRecipes.add(id, encoded);
                // The first adapter to return true claims the recipe; later ones are skipped, so
                // the order of these checks decides who models a shared type.
                boolean handled = biblioSession != null && biblioSession.adapt(holder, id, type, encoded);
                if (!handled && chiselSession != null) handled = chiselSession.adapt(holder, id, type, encoded);
                if (!handled && l2Session != null) handled = l2Session.adapt(holder, id, type, encoded);
                if (!handled && erebusSession != null) handled = erebusSession.adapt(holder, id, type, encoded);
                if (!handled && ModList.isLoaded("abyssalcraft")) handled = AbyssalCraftingEconomy.adapt(this, holder, id, type, encoded);
                if (!handled) handled = adapt(id, type, encoded);
                // An unclaimed type adds an error and skips uncrafting for that recipe.
                if (!handled) { errors.add("unknown recipe serializer " + type + " / " + id); continue; }
                // Only crafting recipes claimed by an adapter can also gain a Twilight Forest
                // uncrafting edge.
                if (twilight && recipe instanceof CraftingRecipe crafting) uncraft(id, id, crafting, encoded, type);
            } catch (Throwable exception) {
                errors.add("recipe adapter failed " + holder.id() + ": " + exception);
            }
        }
        // finish runs after all recipes are seen; a failure flips that module's binding to false,
        // so parametersMatch fails as well.
        if (biblioSession != null) try { biblioSession.finish(); } catch (Throwable exception) {
            biblioBinding = () -> false;
            errors.add("Biblio native completion: " + exception);
        }
        if (chiselSession != null) try { chiselSession.finish(); } catch (Throwable exception) {
            chiselBinding = () -> false;
            errors.add("Chisel native completion: " + exception);
        }
        if (ModList.isLoaded("abyssalcraft")) try {
            AbyssalCraftingEconomy.finish(this);
        } catch (Throwable exception) {
            errors.add("AC custom source completion: " + exception);
        }
        if (l2Session != null) try { l2Session.finish(); } catch (Throwable exception) {
            l2Binding = L2Economy.FALSE;
            errors.add("L2 native completion: " + exception);
        }
        if (erebusSession != null) try { erebusSession.finish(); } catch (Throwable exception) {
            erebusBinding = () -> false;
            errors.add("Erebus native completion: " + exception);
        }
        if (ModList.isLoaded("dimdoors")) try {
            DimDoorsRecipeEconomy.bind(this);
        } catch (Throwable exception) {
            errors.add("DimDoors source monetary binding: " + exception);
        }
        if (ModList.isLoaded("secretroomsmod")) try {
            SecretRoomsEconomy.bind(this);
        } catch (Throwable exception) {
            errors.add("SecretRooms source mechanics: " + exception);
        }
        // The recipes hash is taken at this point, so anything added to encodedRecipes afterwards
        // is not covered by it.
        dataFingerprints.put("recipes", jsonHash(encodedRecipes));
        if (ModList.isLoaded("soulshardsrespawn")) try {
            // soulRitualBind depends on drawersRepaired and on the potentials resource; it is only
            // attempted when that mod is loaded.
            soulRitualBind();
        } catch (Throwable exception) {
            errors.add("Soul ritual source binding: " + exception);
        }
        if (ModList.isLoaded("reliquary")) try {
            ReliquaryEconomy.finish(this);
        } catch (Throwable exception) {
            reliquaryBinding = () -> false;
            errors.add("Reliquary Alkahestry cache audit: " + exception);
        }
        if (ModList.isLoaded("futureminecraf")) try {
            LegacyEconomy.bind(this);
        } catch (Throwable exception) {
            errors.add("Legacy4 native transformations: " + exception);
        }
        if (iron) try {
            IronChestEconomy.bind(this);
        } catch (Throwable exception) {
            errors.add("IronChests native transformations: " + exception);
        }
        if (abyssal) try {
            AbyssalEconomy.Binding energy = AbyssalEconomy.bind(this);
            java.util.function.BooleanSupplier shadow = AbyssalMachineEconomy.bind(this);
            java.util.function.BooleanSupplier modules = ModList.isLoaded("acintegration") ? ACIntegrationEconomy.bind(this) : () -> true;
            java.util.function.BooleanSupplier rend = AbyssalRendingEconomy.bind(this);
            // External binding holds only while all four Abyssal suppliers hold; acintegration
            // contributes true when it is absent.
            externalBinding = () -> energy.getAsBoolean() && shadow.getAsBoolean() && modules.getAsBoolean() && rend.getAsBoolean();
            AbyssalBlockEconomy.bind(this);
            Combined18FortuneChecks.verifyBound(this);
        } catch (Throwable exception) {
            // Any failure in the Abyssal chain pins the combined binding to false, even if some
            // parts had already bound.
            externalBinding = () -> false;
            errors.add("Abyssal native transformations: " + exception);
        }
        if (ModList.isLoaded("spartanshields")) try {
            SpartanEconomy.finish(this);
        } catch (Throwable exception) {
            errors.add("Spartan input/remainder seal: " + exception);
        }
        // Unlike the other steps, this call has no try, so an exception from guard propagates out
        // of run.
        if (ModList.isLoaded("futureminecraf")) LegacyEconomy.guard(this);
    }


    boolean adapt(String id, String type, JsonObject recipe) {
        // Both DimDoors tessellating types go to DimDoorsRecipeEconomy; seeing them without the
        // mod loaded throws, and run records this as an adapter failure.
        if (type.equals("dimdoors:shaped_tesselating") || type.equals("dimdoors:shapeless_tesselating")) {
            if (!ModList.isLoaded("dimdoors")) throw new IllegalStateException("DimDoors recipe without reviewed mod");
            DimDoorsRecipeEconomy.craft(this, id, type, recipe);
            return true;
        }
        // Every reliquary-namespaced type is handed over, and that adapter's own return value
        // decides whether the recipe is claimed.
        if (type.startsWith("reliquary:")) {
            if (!ModList.isLoaded("reliquary")) throw new IllegalStateException("Reliquary recipe without bound mod");
            return ReliquaryEconomy.adapt(this, id, type, recipe);
        }
        switch (type) {
            // Shaped variants share the grid model: one term per filled cell and a single result
            // term.
            case "minecraft:crafting_shaped", "forgeweave:gated_shaped", "forgeweave:energized_tank", "forgeweave:retextured_shaped" -> graph.add(id, shaped(recipe), List.of(result(recipe.get("result"))));
            case "forgeweave:drying_rack" -> ForgeweaveDryingEconomy.craft(graph, id, recipe, element -> ingredient(element, 1), this::result);
            case "spartanshields:undamaged_upgrade" -> SpartanEconomy.upgrade(this, id, recipe);
            case "spartanshields:shield_banner" -> SpartanEconomy.banner(this, id, recipe);
            case "minecraft:crafting_shapeless", "forgeweave:gravel_flint" -> graph.add(id, shapeless(recipe), List.of(result(recipe.get("result"))));
            // Single-input cooking and stonecutting: one ingredient unit becomes the result stack.
            case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking", "minecraft:stonecutting" -> graph.add(id, List.of(ingredient(recipe.get("ingredient"), 1)), List.of(result(recipe.get("result"))));
            case "twilightforest:drying" -> graph.add(id, List.of(ingredient(recipe.get("input"), 1)), List.of(result(recipe.get("result"))));
            case "minecraft:smithing_transform" -> graph.add(id, List.of(ingredient(recipe.get("base"), 1), ingredient(recipe.get("addition"), 1)), List.of(result(recipe.get("result"))));
            // Brewing with an "output" field adds a free edge for the output node; without one the
            // recipe is still claimed but adds nothing.
            case "minecraft:brewing" -> { if (recipe.has("output")) zero(id, List.of(node(ItemStack.CODEC.parse(ops, recipe.get("output")).getOrThrow()))); }
            case "minecraft:crafting_transmute" -> {
                // With a fixed result id this is an ordinary two-input edge; otherwise each input
                // choice X gets its own edge in which the material alone yields one X, so the
                // material is the only thing consumed.
                if (recipe.getAsJsonObject("result").has("id")) graph.add(id, List.of(ingredient(recipe.get("input"), 1), ingredient(recipe.get("material"), 1)), List.of(result(recipe.get("result"))));
                else for (String input : ingredient(recipe.get("input"), 1).choices()) graph.add(id + "/clone/" + input, List.of(ingredient(recipe.get("material"), 1)), List.of(one(input, 1)));
            }
            // Claimed so they are not reported as unknown, but no edges are added.
            case "minecraft:crafting_special_repairitem", "minecraft:crafting_special_mapextending", "minecraft:smithing_trim", "twilightforest:uncrafting", "minecraft:crafting_special_bannerduplicate" -> {}
            case "twilightforest:travellers_gear_modifier_shaped_recipe", "twilightforest:travellers_gear_modifier_shapeless_recipe", "twilightforest:travellers_vest_gloves_merge_recipe", "twilightforest:no_template_smithing", "twilightforest:emperors_cloth_recipe", "twilightforest:casket_repair_recipe", "twilightforest:essence_repair_recipe", "twilightforest:scepter_repair", "twilightforest:moonworm_queen_repair_recipe", "forgeweave:sharpening_kit_repair", "storagedrawers:add_upgrade", "storagedrawers:add_detached_upgrade", "storagedrawers:keyring" -> {
                // For these Twilight Forest types, stackable base items are marked free, since the
                // recipe can copy them.
                if (type.startsWith("twilightforest:travellers") || type.equals("twilightforest:no_template_smithing") || type.equals("twilightforest:emperors_cloth_recipe")) zero(id, baseCopyTypes(type, recipe).stream().filter(item -> prototype(item).getMaxStackSize() > 1).toList());
                // Casket repair takes a casket and a charm and yields a full stack of caskets, its
                // max stack size in count.
                if (type.equals("twilightforest:casket_repair_recipe")) graph.add(id, List.of(one("twilightforest:keepsake_casket", 1), one("twilightforest:charm_of_keeping_3", 1)), List.of(one("twilightforest:keepsake_casket", new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("twilightforest:keepsake_casket"))).getMaxStackSize())));
                // When the storagedrawers hash matched only the first pin, stackable drawers and
                // all upgrade items are marked free by this recipe.
                if (type.equals("storagedrawers:add_upgrade") && !drawersRepaired) {
                    copyRisk(id, itemClass("com.jaquadro.minecraft.storagedrawers.item.ItemDrawers"));
                    zero(id + "/copied-upgrades", itemClass("com.jaquadro.minecraft.storagedrawers.item.ItemUpgrade"));
                }
                // A keyring counts as a copy risk only if it stacks above one.
                if (type.equals("storagedrawers:keyring")) copyRisk(id, List.of("storagedrawers:keyring"));
            }
            case "twilightforest:magic_map_cloning_recipe", "twilightforest:maze_map_cloning_recipe" -> {
                // Each cloning type turns one blank map of its kind into one filled map.
                String map = type.contains("magic") ? "twilightforest:magic_map" : "twilightforest:maze_map";
                String filled = type.contains("magic") ? "twilightforest:filled_magic_map" : "twilightforest:filled_maze_map";
                graph.add(id, List.of(one(map, 1)), List.of(one(filled, 1)));
            }
            case "storagedrawers:personal_key_cycle" -> {
                List<String> keys = itemClass("com.jaquadro.minecraft.storagedrawers.item.ItemPersonalKey");
                // Edges cover every ordered pair, self-pairs included, so n personal keys give n ×
                // n edges.
                for (String a : keys) for (String b : keys) graph.add(id + "/" + a + "/" + b, List.of(one(a, 1)), List.of(one(b, 1)));
            }
            case "storagedrawers:remote_group_upgrade" -> zero(id, List.of("storagedrawers:remote_group_upgrade_bound"));
            case "forgeweave:mixed_slime_block" -> {
                List<EconomyGraph.Term> slimes = new ArrayList<>();
                // Nine terms, each any item in the common slime-ball tag; the same list feeds both
                // the pink and the vanilla slime block edge.
                for (int i = 0; i < 9; i++) slimes.add(new EconomyGraph.Term(tagChoices(Tags.Items.SLIME_BALLS), 1));
                graph.add(id, slimes, List.of(one("forgeweave:pink_slime_block", 1)));
                graph.add(id + "/vanilla", slimes, List.of(one("minecraft:slime_block", 1)));
            }
            case "forgeweave:mixed_slime_sling" -> {
                // Two string, three slime balls and one Forgeweave congealed slime item of any
                // kind make one pink sling.
                List<EconomyGraph.Term> inputs = new ArrayList<>(); inputs.add(one("minecraft:string", 2));
                for (int i = 0; i < 3; i++) inputs.add(new EconomyGraph.Term(tagChoices(Tags.Items.SLIME_BALLS), 1));
                // The congealed slime choices are every registered item whose id has the
                // Forgeweave namespace and the "_congealed_slime" suffix.
                inputs.add(new EconomyGraph.Term(BuiltInRegistries.ITEM.stream().map(PackRecipeAudit::id).filter(item -> item.startsWith("forgeweave:") && item.endsWith("_congealed_slime")).toList(), 1));
                graph.add(id, inputs, List.of(one("forgeweave:pink_slime_sling", 1)));
            }
            case "minecraft:crafting_special_bookcloning" -> graph.add(id, List.of(ingredient(recipe.get("material"), 1)), List.of(result(recipe.get("result"))));
            case "minecraft:crafting_special_shielddecoration", "minecraft:crafting_dye", "minecraft:crafting_special_firework_star_fade" -> graph.add(id, List.of(ingredient(recipe.get("target"), 1)), List.of(result(recipe.get("result"))));
            case "minecraft:crafting_special_firework_rocket" -> graph.add(id, List.of(ingredient(recipe.get("shell"), 1), ingredient(recipe.get("fuel"), 1)), List.of(result(recipe.get("result"))));
            case "minecraft:crafting_special_firework_star" -> graph.add(id, List.of(ingredient(recipe.get("fuel"), 1), ingredient(recipe.get("dye"), 1)), List.of(result(recipe.get("result"))));
            // Imbuing takes eight units of material plus one source unit.
            case "minecraft:crafting_imbue" -> graph.add(id, List.of(ingredient(recipe.get("material"), 8), ingredient(recipe.get("source"), 1)), List.of(result(recipe.get("result"))));
            case "minecraft:crafting_decorated_pot" -> graph.add(id, List.of(ingredient(recipe.get("back"), 1), ingredient(recipe.get("front"), 1), ingredient(recipe.get("left"), 1), ingredient(recipe.get("right"), 1)), List.of(result(recipe.get("result"))));
            // Returning false sends the recipe back to run, which reports its serializer as
            // unknown.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Rebuilds a sample stack from a node id: the Abyssal facet first, then the Biblio base id
     * once a session exists, and otherwise the registry's default stack.
     */
    ItemStack prototype(String id) {
        if (ModList.isLoaded("abyssalcraft")) {
            ItemStack facet = AbyssalBlockEconomy.itemFacetPrototype(id);
            if (facet != null) return facet;
        }
        if (biblioSession != null) id = BiblioEconomy.baseItemId(id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }
    // Only stackable items can be duplicated by copying their components.
    void copyRisk(String id, List<String> items) { zero(id, items.stream().filter(item -> prototype(item).getMaxStackSize() > 1).toList()); }
    /**
     * Lists every item in the tag by registry id; an unbound tag gives an empty list.
     */
    List<String> tagChoices(TagKey<Item> tag) { return java.util.stream.StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false).map(holder -> id(holder.value())).toList(); }
    // Items whose class or any superclass has the given name.
    List<String> itemClass(String name) { return BuiltInRegistries.ITEM.stream().filter(item -> { for (Class<?> type = item.getClass(); type != null; type = type.getSuperclass()) if (type.getName().equals(name)) return true; return false; }).map(PackRecipeAudit::id).toList(); }

    List<String> baseCopyTypes(String type, JsonObject recipe) {
        // Each type chooses its base items: the base ingredient's choices, an applicable tag, or
        // every Twilight Forest travellers item.
        if (type.equals("twilightforest:no_template_smithing")) return ingredient(recipe.get("base"), 1).choices();
        if (type.equals("twilightforest:emperors_cloth_recipe")) return tagChoices(TagKey.create(Registries.ITEM, Identifier.parse("twilightforest:emperors_cloth_applicable")));
        return BuiltInRegistries.ITEM.stream().map(PackRecipeAudit::id).filter(id -> id.startsWith("twilightforest:travellers_")).toList();
    }
    // Adds the uncrafting transformation allowed by the Twilight Forest config for this recipe.
    void uncraft(String dataId, String key, CraftingRecipe recipe, JsonObject data, String type) {
        boolean explicit = type.equals("twilightforest:uncrafting");
        // The whole-table switch disables every uncrafting edge, explicit recipes included.
        if (TFConfig.disableEntireTable) return;
        // Explicit uncrafting recipes bypass the uncrafting-only and shapeless gates; other
        // crafting recipes need shaped form unless shapeless uncrafting is allowed.
        if (!explicit && (TFConfig.disableUncraftingOnly || (!TFConfig.allowShapelessUncrafting && !(recipe instanceof ShapedRecipe)))) return;
        boolean listed = TFConfig.disableUncraftingRecipes.contains(key);
        // The namespace is the part of the data id before the first colon.
        boolean modListed = TFConfig.blacklistedUncraftingModIds.contains(dataId.substring(0, dataId.indexOf(':')));
        // Each list can be inverted: with reverseRecipeBlacklist set, a recipe is skipped when its
        // key is not listed.
        if ((TFConfig.reverseRecipeBlacklist ? !listed : listed) || (TFConfig.flipUncraftingModIdList ? !modListed : modListed)) return;
        ItemStack output = ItemStack.EMPTY;
        // The output is assembled from an empty input; a recipe that throws there is skipped
        // without error.
        if (!explicit) try { output = recipe.assemble(CraftingInput.EMPTY); } catch (RuntimeException ignored) { return; }
        if (!explicit && (output.isEmpty() || tag(output, "twilightforest:banned_uncraftables"))) return;
        // For explicit recipes the source is the "input" ingredient at input_count, default 1;
        // otherwise the source is the assembled output at its stack count.
        List<EconomyGraph.Term> source = explicit ? List.of(ingredient(data.get("input"), count(data, "input_count", 1))) : List.of(one(node(output), output.getCount()));
        // Scepters are detected from the output tag, or for explicit recipes from any source
        // choice's prototype stack.
        boolean scepter = !explicit ? tag(output, "twilightforest:scepters") : source.getFirst().choices().stream().map(this::prototype).anyMatch(stack -> tag(stack, "twilightforest:scepters"));
        if (scepter && explicit && !TFConfig.allowScepterUncrafting) return;
        // Scepter uncrafting keeps no source terms, so its products come from nothing.
        if (scepter) source = List.of();
        List<EconomyGraph.Term> products = new ArrayList<>();
        // Shaped recipes skip empty grid slots through the Optional stream; other recipes use
        // their placement ingredients.
        for (Ingredient ingredient : recipe instanceof ShapedRecipe shaped ? shaped.getIngredients().stream().flatMap(Optional::stream).toList() : recipe.placementInfo().ingredients()) {
            // Banned ingredients, items with a crafting remainder and barriers are dropped; each
            // slot's surviving items become one count-1 product term.
            List<String> allowed = ingredient.items().map(holder -> new ItemStack(holder.value())).filter(stack -> !tag(stack, "twilightforest:banned_uncrafting_ingredients") && stack.getItem().getCraftingRemainder() == null && !stack.is(Items.BARRIER)).map(this::node).toList();
            if (!allowed.isEmpty()) products.add(new EconomyGraph.Term(allowed, 1));
        }
        // No edge is added when every slot was filtered out.
        if (!products.isEmpty()) graph.add("uncraft/" + dataId, source, products);
    }

    // Encodes every registry entry through its class's CODEC field and records the fingerprint.
    <T> List<T> registry(String label, ResourceKey<net.minecraft.core.Registry<T>> key) {
        // Throws if the registry is absent, which ends forgeweave() and is recorded by run.
        var registry = server.registryAccess().lookupOrThrow(key);
        List<T> values = registry.stream().toList();
        // Stored count is the number of entries, used for reporting.
        registries.put(label, values.size());
        JsonObject encoded = new JsonObject();
        for (var entry : registry.entrySet()) {
            try {
                @SuppressWarnings("unchecked")
                Codec<Object> codec = (Codec<Object>) entry.getValue().getClass().getField("CODEC").get(null);
                encoded.add(entry.getKey().identifier().toString(), codec.encodeStart(ops, entry.getValue()).getOrThrow());
            } catch (Exception exception) {
                throw new IllegalStateException("registry encode " + label, exception);
            }
        }
        // The fingerprint is keyed "forgeweave/" plus the label and checked later by verifyData.
        dataFingerprints.put("forgeweave/" + label, jsonHash(encoded));
        return values;
    }

    String drawerConfig() {
        if (!ModList.isLoaded("storagedrawers")) return "absent";
        var config = com.jaquadro.minecraft.storagedrawers.config.ModCommonConfig.INSTANCE;
        var conversions = config.UPGRADES.conversionUpgrade;
        // Joins the conversion and compaction settings with "/", for equality checks only.
        return conversions.oreTypes.get() + "/" + conversions.oreMaterials.get() + "/" + conversions.tagWhitelist.get() + "/" + conversions.tagBlacklist.get() + "/" + conversions.itemEquivGroups.get() + "/" + config.DRAWERS.compacting.compRules.get();
    }

    String twilightConfig() {
        // Joins the uncrafting settings in a fixed order; "absent" stands in when Twilight Forest
        // is not loaded.
        return twilight ? TFConfig.allowShapelessUncrafting + "/" + TFConfig.disableUncraftingOnly + "/" + TFConfig.disableEntireTable + "/" + TFConfig.allowScepterUncrafting + "/" + TFConfig.reverseRecipeBlacklist + "/" + TFConfig.flipUncraftingModIdList + "/" + TFConfig.disableUncraftingRecipes + "/" + TFConfig.blacklistedUncraftingModIds : "absent";
    }

    boolean parametersMatch() {
        // Short-circuits in this order, so the first failing check stops the rest; config strings
        // are rebuilt and compared with the run snapshots.
        return (!ModList.isLoaded("abyssalcraft") || AbyssalCraftingEconomy.parametersMatch(this))
                && (!ModList.isLoaded("dimdoors") || DimDoorsRecipeEconomy.parametersMatch(this))
                && biblioBinding.getAsBoolean()
                && (!ModList.isLoaded("secretroomsmod") || SecretRoomsEconomy.parametersMatch(this))
                && chiselBinding.getAsBoolean()
                && soulRitualParametersMatch()
                && erebusBinding.getAsBoolean() && l2Binding.getAsBoolean() && reliquaryBinding.getAsBoolean()
                && combatBinding.getAsBoolean() && dryingBinding.getAsBoolean()
                && externalBinding.getAsBoolean()
                && java.util.Objects.equals(drawerSettings, drawerConfig())
                && java.util.Objects.equals(tfConfig, twilightConfig())
                && (!forgeweave || Double.compare(oreRatio, ForgeweaveConfig.read(ForgeweaveConfig.ORE_TO_INGOT_RATIO)) == 0);
    }

    void drawers() {
        var conversions = ConversionRegistry.INSTANCE;
        // Visits every registered item once, whether or not drawers ever hold it.
        for (Item item0 : BuiltInRegistries.ITEM) {
            String item = id(item0);
            TreeSet<String> targets = new TreeSet<>();
            conversions.getEquivItems(item0).forEach(stack -> targets.add(id(stack.getItem())));
            // Tag members become conversion targets only for tags that the conversion registry
            // accepts.
            for (var tag : BuiltInRegistries.ITEM.wrapAsHolder(item0).tags().toList()) if (conversions.isEntryValid(tag)) {
                for (var holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) targets.add(id(holder.value()));
            }
            // One edge per distinct target, so an item converts one-for-one into each equivalent,
            // itself included if it appears in the targets.
            for (String target : targets) graph.add("drawer-conversion/" + item + "/" + target, List.of(one(item, 1)), List.of(one(target, 1)));
            CompTierRegistry.Record record = CompTierRegistry.INSTANCE.findHigherTier(new ItemStack(item0));
            if (record != null) {
                // Compaction and decompaction mirror each other: with convRate 9, nine lower items
                // make one upper and one upper gives back nine.
                graph.add("drawer-compact/" + item, List.of(one(item, record.convRate)), List.of(one(id(record.upper.getItem()), 1)));
                graph.add("drawer-decompact/" + item, List.of(one(id(record.upper.getItem()), 1)), List.of(one(item, record.convRate)));
            }
        }
    }

    void forgeweave() {
        // Read first, because the ore melting amounts below depend on it.
        oreRatio = ForgeweaveConfig.read(ForgeweaveConfig.ORE_TO_INGOT_RATIO);
        List<CastingRecipe> casting = registry("casting", CastingRecipe.REGISTRY);
        // Casting results are registered before materials so their component states exist for
        // later ingredients.
        for (CastingRecipe recipe : casting) addState(recipe.result());
        for (var material : server.registryAccess().lookupOrThrow(Material.REGISTRY).entrySet()) {
            String node = "material/" + material.getKey().identifier();
            // put, not putIfAbsent: each material node is always valued 1,000,000.
            graph.values.put(node, 1_000_000L);
            // Each crafting item turns one ingredient unit into value() units of material; the
            // edge id repeats for every crafting item of that material.
            for (Material.CraftingItem craftingItem : material.getValue().craftingItems()) graph.add("material/" + material.getKey().identifier(), List.of(ingredient(craftingItem.ingredient(), 1)), List.of(one(node, craftingItem.value())));
            for (PartBuilderRecipes.Entry part : PartBuilderRecipes.ENTRIES) {
                ItemStack stack = new ItemStack(part.part().get());
                stack.set(ForgeweaveDataComponents.MATERIAL.get(), material.getKey().identifier());
                addState(stack);
                // A part costs part.cost() material units and yields one part of that material.
                graph.add("part-builder/" + node(stack), List.of(one(node, part.cost())), List.of(one(node(stack), 1)));
            }
            ItemStack shard = new ItemStack(ForgeweaveItems.SHARD.get());
            shard.set(ForgeweaveDataComponents.MATERIAL.get(), material.getKey().identifier());
            addState(shard);
            // One shard melts back into 72 units of its material.
            graph.add("shard/" + node(shard), List.of(one(node(shard), 1)), List.of(one(node, 72L)));
        }

        // The material fingerprint is recorded after the loop; the registry is only read here to
        // hash and count it.
        registry("material", Material.REGISTRY);
        // Every fluid first gets value zero; casting fluids are then raised to 1,000,000, so this
        // order decides which fluids are priced.
        for (var fluid : BuiltInRegistries.FLUID) graph.values.put(fluid(BuiltInRegistries.FLUID.getKey(fluid).toString()), 0L);
        for (CastingRecipe recipe : casting) if (recipe.fluid().isPresent()) graph.values.put(fluid(BuiltInRegistries.FLUID.getKey(recipe.fluid().get()).toString()), 1_000_000L);
        List<MeltingRecipe> melting = registry("melting", MeltingRecipe.REGISTRY);
        for (MeltingRecipe recipe : melting) {
            String fluid = fluid(BuiltInRegistries.FLUID.getKey(recipe.fluid()).toString());
            // Keeps any value already set above.
            graph.values.putIfAbsent(fluid, 1_000_000L);
            List<EconomyGraph.Term> products = new ArrayList<>(); products.add(one(fluid, recipe.amount()));
            recipe.byproduct().ifPresent(byproduct -> products.add(one(fluid(BuiltInRegistries.FLUID.getKey(byproduct.fluid()).toString()), byproduct.amount())));
            // Ore melting yields amount * 3 * (ratio / 2).
            if (recipe.ore()) products.set(0, one(fluid, (int) (recipe.amount() * 3.0 * (oreRatio / 2.0))));
            graph.add("melting/" + recipe, List.of(ingredient(recipe.input(), 1)), products);
        }
        // An alloy consumes each input fluid at its amount and yields the result fluid at its
        // amount.
        for (AlloyRecipe recipe : registry("alloy", AlloyRecipe.REGISTRY)) graph.add("alloy/" + recipe, recipe.inputs().stream().map(input -> one(fluid(BuiltInRegistries.FLUID.getKey(input.getFluid()).toString()), input.getAmount())).toList(), List.of(one(fluid(BuiltInRegistries.FLUID.getKey(recipe.result().getFluid()).toString()), recipe.result().getAmount())));
        for (CastingRecipe recipe : casting) if (recipe.fluid().isEmpty()) {
            // Fluid-agnostic casts are expanded per fluid their container accepts.
            if (recipe.cast().isEmpty()) throw new IllegalStateException("fluid-agnostic cast lacks a container input");
            for (var fluid : BuiltInRegistries.FLUID) {
                if (fluid == Fluids.EMPTY) continue;
                boolean accepted = false;
                // A fluid counts when any cast variant accepts it at the recipe's station.
                for (var variant : recipe.cast().get().items().toList()) if (recipe.matches(recipe.station(), new ItemStack(variant), fluid)) { accepted = true; break; }
                if (!accepted) continue;
                ItemStack filled = recipe.resultFor(fluid);
                addState(filled);
                String fluidNode = fluid(BuiltInRegistries.FLUID.getKey(fluid).toString());
                List<EconomyGraph.Term> fillInputs = new ArrayList<>();
                fillInputs.add(one(fluidNode, recipe.amount()));
                if (recipe.consumesCast()) fillInputs.add(ingredient(recipe.cast().get(), 1));
                // Filling consumes the fluid amount, plus the container when the cast is consumed,
                // and yields the filled stack at its count.
                graph.add("dynamic-container-fill/" + fluidNode, fillInputs, List.of(one(node(filled), filled.getCount())));
                // Draining returns the same fluid amount together with one unfilled base result.
                graph.add("dynamic-container-drain/" + fluidNode, List.of(one(node(filled), 1)), List.of(one(fluidNode, recipe.amount()), one(node(recipe.result()), 1)));
            }
        } else {
            List<EconomyGraph.Term> inputs = new ArrayList<>();
            if (recipe.fluid().isPresent()) inputs.add(one(fluid(BuiltInRegistries.FLUID.getKey(recipe.fluid().get()).toString()), recipe.amount()));
            if (recipe.consumesCast() && recipe.cast().isPresent()) inputs.add(ingredient(recipe.cast().get(), 1));
            // The edge id embeds the result stack's string form.
            ItemStack result = recipe.result(); graph.add("casting/" + result, inputs, List.of(one(node(result), result.getCount())));
            // Table-cast parts melt back into the full fluid amount they cost.
            if (recipe.station() == CastingRecipe.Station.TABLE && recipe.fluid().isPresent() && result.getItem() instanceof PartItem) graph.add("part-meltback/" + node(result), List.of(one(node(result), 1)), List.of(one(fluid(BuiltInRegistries.FLUID.getKey(recipe.fluid().get()).toString()), recipe.amount())));
        }
        for (PartBuilderRecipes.Entry part : PartBuilderRecipes.ENTRIES) {
            ItemStack stack = new ItemStack(part.part().get());
            stack.set(ForgeweaveDataComponents.MATERIAL.get(), Identifier.parse("forgeweave:stone"));
            addState(stack);
            // Stone parts return half their cost as seared stone with integer division, so cost 3
            // gives 1.
            graph.add("stone-part-meltback/" + node(stack), List.of(one(node(stack), 1)), List.of(one(fluid(BuiltInRegistries.FLUID.getKey(ForgeweaveFluids.SEARED_STONE.still().get()).toString()), part.cost() / 2)));
        }
        // Leftover stacks are registered as states; when the input is not consumed the edge has no
        // inputs.
        for (WorktableRecipe recipe : registry("worktable", WorktableRecipe.REGISTRY)) graph.add("worktable/" + recipe, recipe.consumesInput() ? List.of(ingredient(recipe.input(), 1)) : List.of(), recipe.leftovers().stream().map(stack -> { addState(stack); return one(node(stack), stack.getCount()); }).toList());
        registry("entity-melting", EntityMeltingRecipe.REGISTRY);
        registry("fuel", SmelteryFuel.REGISTRY);
        // One source block item plus the fluid amount yields one target block item.
        for (CoreTransformRecipe recipe : registry("core-transform", CoreTransformRecipe.REGISTRY)) graph.add("core-transform/" + recipe, List.of(one(id(recipe.fromBlock().asItem()), 1), one(fluid(BuiltInRegistries.FLUID.getKey(recipe.fluid()).toString()), recipe.amount())), List.of(one(id(recipe.toBlock().asItem()), 1)));
        ForgeweaveDryingEconomy.bind(this);
        registry("modifier", ModifierRecipe.REGISTRY);
        registry("embossing", EmbossingRecipe.REGISTRY);
    }

    static Object soulField(Object target, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class, not its superclasses;
        // setAccessible allows reading private fields.
        var field = target.getClass().getDeclaredField(name); field.setAccessible(true); return field.get(target);
    }

    // True only for the default ritual: shape, origin, diamond catalyst and single-state block definitions.
    static boolean soulDefaultPattern(Object pattern) throws Exception {
        // Also rejects null and any object not of the exact pattern class name.
        if (pattern == null || !pattern.getClass().getName().equals("info.tehnut.soulshardsrespawn.core.data.MultiblockPattern")) return false;
        // The origin must be 1,1 in a 3×3 shape, and both fields are compared as boxed Integers.
        if (!java.util.Objects.equals(soulField(pattern, "shape"), List.of("OQO", "QGQ", "OQO")) || !java.util.Objects.equals(soulField(pattern, "ox"), 1) || !java.util.Objects.equals(soulField(pattern, "oy"), 1)) return false;
        if (!java.util.Objects.equals(soulField(pattern, "catalystItem"), net.minecraft.world.item.Items.DIAMOND)) return false;
        @SuppressWarnings("unchecked") Map<Character, Set<BlockState>> definitions = (Map<Character, Set<BlockState>>) soulField(pattern, "defs");
        if (!definitions.keySet().equals(Set.of(' ', 'O', 'Q', 'G'))) return false;
        for (Map.Entry<Character, String> required : Map.of(' ', "minecraft:air", 'O', "minecraft:obsidian", 'Q', "minecraft:quartz_block", 'G', "minecraft:glowstone").entrySet()) {
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(required.getValue()));
            // Each block must have exactly one possible state, so set equality with its default
            // state pins the definition fully.
            if (block == null || block.getStateDefinition().getPossibleStates().size() != 1 || !definitions.get(required.getKey()).equals(Set.of(block.defaultBlockState()))) return false;
        }
        return true;
    }

    /**
     * Reads the public static pattern field of the live config class.
     */
    static Object soulLivePattern() throws Exception { return Class.forName("info.tehnut.soulshardsrespawn.core.ConfigHandler").getField("pattern").get(null); }

    /**
     * True when the mod is absent; otherwise the live pattern must still be the default and every
     * ritual item must be valued at exactly zero in the graph. Any reflective error gives false.
     */
    boolean soulRitualParametersMatch() {
        if (!ModList.isLoaded("soulshardsrespawn")) return true;
        try {
            if (!soulDefaultPattern(soulLivePattern())) return false;
            for (String input : List.of("minecraft:obsidian", "minecraft:quartz_block", "minecraft:glowstone", "minecraft:diamond", "soulshardsrespawn:soul_shard"))
                if (!java.util.Objects.equals(graph.values.get(input), 0L)) return false;
            return true;
        } catch (Exception exception) { return false; }
    }

    // Adds the ritual only when the mod classes match their pins and every involved item is priced at zero.
    void soulRitualBind() throws Exception {
        // Each class's bytecode is read from its own class resource and hashed with SHA-256; a
        // missing resource or a differing digest throws.
        for (var expected : Map.of(
                "info.tehnut.soulshardsrespawn.core.ConfigHandler", "0c832925bde7ccebcafdfbbb51b809b82e8c00e84d1eda5474dfec3a2a28fe18",
                "info.tehnut.soulshardsrespawn.core.EventHandler", "b6844fc9393aafb270819fe140fdf8cbc237d7e069688f5ec1860162124628d9",
                "info.tehnut.soulshardsrespawn.core.RegistrarSoulShards", "dd4bb849adf1c82ebd37ce6d799e8e3c0552c5c42533f2786fedc38d12d299a5",
                "info.tehnut.soulshardsrespawn.core.data.MultiblockPattern", "472b73e6da913fbf0f3fde46dfebeefabc8396e2cdb4c2a9c1ce130aff329729"
        ).entrySet()) {
            try (var input = Class.forName(expected.getKey()).getResourceAsStream("/" + expected.getKey().replace('.', '/') + ".class")) {
                if (input == null || !java.util.HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(input.readAllBytes())).equals(expected.getValue())) throw new IllegalStateException("Exact reviewed Soul ritual class required: " + expected.getKey());
            }
        }
        if (!soulDefaultPattern(soulLivePattern())) throw new IllegalStateException("Only exact source default Soul multiblock/catalyst/origin/state membership is reviewed");
        // The resource name depends on drawersRepaired and on resourceSuffix(), so each mod
        // combination needs its own potentials file.
        try (var input = PackRecipeAudit.class.getResourceAsStream("/lootbags/economy-potentials-" + (drawersRepaired?"fixed":"original") + resourceSuffix() + ".json")) {
            if (input == null) throw new IllegalStateException("Soul ritual requires reviewed POT resource");
            JsonObject values = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            // Every ritual input and the shard must be present in that file with value exactly
            // zero, or the ritual is not added.
            for (String item : List.of("minecraft:obsidian", "minecraft:quartz_block", "minecraft:glowstone", "minecraft:diamond", "soulshardsrespawn:soul_shard"))
                if (!values.has(item) || values.get(item).getAsLong() != 0) throw new IllegalStateException("Soul ritual zero-cost projection requires reviewed zero value: " + item);
        }
        // Four obsidian, four quartz blocks, one glowstone and one diamond yield one soul shard.
        graph.add("soulshardsrespawn/native-ritual/default", List.of(one("minecraft:obsidian", 4), one("minecraft:quartz_block", 4), one("minecraft:glowstone", 1), one("minecraft:diamond", 1)), List.of(one("soulshardsrespawn:soul_shard", 1)));
        notes.add("Soul2 source default ritual: four obsidian/four quartz/one glowstone world blocks destroyed without drops and one diamond consumed -> one shard. Exact live pattern and four class pins bound; all projected inputs and output have reviewed zero price. Mob/XP renewable gameplay is outside the finite item conservation certificate.");
    }
}
