/*
 * Turns one mod family's recipes and item-state mutations into edges on the audit's economy graph,
 * and checks each modelled recipe against the game's own matching and assembly code. bind creates
 * a Session, whose constructor hashes pinned class files, snapshots the live config and stats, and
 * adds fixed material source routes. The audit then calls adapt once per recipe holder; adapt
 * sends each recipe by serializer type to craft, to burnt or blasting edges, or to brewing
 * collection, and ingredient and choose turn enchantment ingredients into virtual net-cost terms
 * and concrete witness stacks. finish must run last: it models brewing and bow upgrades, adds
 * per-item burn edges, and publishes fingerprints, counters and notes. The ledger, witnesses, cost
 * cache, edge-key set and counters are shared by all of these steps.
 */
package hu.belnevik.lootbags;

import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.component.predicates.PotionsPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.BrewingInput;
import net.minecraft.world.item.crafting.BrewingRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.locating.IModFile;

final class L2Economy {
    static final BooleanSupplier FALSE = () -> false;
    /**
     * Every reflective class lookup and implementation-name comparison below starts with this
     * prefix, so if those classes live in any other package, each of those checks throws.
     */
    static final String PACKAGE_PREFIX = "dev.xkmc.l2archery.forge26.";

    /**
     * All verification and route binding happen in the Session constructor, so a mismatch surfaces
     * here as an IllegalStateException before any recipe is adapted.
     */
    static Session bind(PackRecipeAudit audit) { return new Session(audit); }

    /**
     * Builds a single-choice term, used both for real item nodes and for virtual ids such as
     * credits and brewing slots.
     */
    static EconomyGraph.Term one(String item, long count) { return new EconomyGraph.Term(item, count); }

    static final class Session {
        final PackRecipeAudit audit;
        /**
         * Captured once so that unchanged can compare by reference; a later reload that installs a
         * different manager instance makes unchanged return false.
         */
        final Object manager;
        /**
         * Snapshot of settings() taken after class verification; its hash is also stored in
         * audit.dataFingerprints.
         */
        final JsonObject initialSettings;
        /**
         * Raw recipe JSON keyed by recipe id, filled by adapt for every recipe it accepts; finish
         * rescans it for burnt recipes and hashes it.
         */
        final JsonObject ledger = new JsonObject();
        /**
         * Evidence records keyed by recipe id or virtual id, hashed into audit.dataFingerprints by
         * finish.
         */
        final JsonObject witnesses = new JsonObject();
        /**
         * Memo from canonical ingredient JSON to its cost term, so the full item-registry scan in
         * ingredient runs once per distinct definition.
         */
        final Map<String, EconomyGraph.Term> ingredientCosts = new HashMap<>();
        /**
         * Keys of enchantment net edges already added; a second definition that yields the same
         * witness node and the same input list adds no duplicate edge.
         */
        final Set<String> netEdges = new HashSet<>();
        final List<BrewingRecipe> brewing = new ArrayList<>();
        /**
         * Identity-keyed, so two recipe instances that compare equal still keep separate ids.
         */
        final Map<BrewingRecipe, String> brewingIDs = new IdentityHashMap<>();
        /**
         * finish throws unless bows, burns and brewCount are all above zero; ordinary is only
         * reported.
         */
        int bows, burns, ordinary, brewCount;

        Session(PackRecipeAudit audit) {
            this.audit = audit;
            manager = audit.server.getRecipeManager();
            // Class bytes are checked before settings() runs, so the reflective config and stats
            // reads only run against verified classes.
            verifyClasses();
            initialSettings = settings();
            audit.dataFingerprints.put("l2/economy-settings", PackRecipeAudit.jsonHash(initialSettings));
            bindMaterialRoutes();
        }

        void verifyClasses() {
            try {
                // Locates the mod's own jar; any failure here or while reading or comparing is
                // wrapped in one IllegalStateException, which aborts construction.
                IModFile file = ModList.getModFileById("l2archery").getFile();
                for (var entry : L2ClassPins.PINS.entrySet()) {
                    // Each pinned key is a slash-separated path, split into segments for
                    // findResource; the file's SHA-256 hex digest must equal the pinned value
                    // exactly.
                    if (!hash(Files.readAllBytes(file.findResource(entry.getKey().split("/")))).equals(entry.getValue()))
                        throw new IllegalStateException("Unreviewed L2 class " + entry.getKey());
                }
            } catch (Exception e) { throw new IllegalStateException("L2 exact compiled-class binding", e); }
        }

        /**
         * True only when the recipe manager is the same instance and a freshly computed settings
         * object equals the snapshot; any throwable, including settings' own
         * IllegalStateException, yields false instead of propagating.
         */
        boolean unchanged() {
            try {
                return audit.server.getRecipeManager() == manager && initialSettings.equals(settings());
            } catch (Throwable e) { return false; }
        }

        /**
         * Builds the JSON snapshot that fingerprints the session: a model tag, ten live config
         * values, four mod-load flags, the stats snapshot and, with Ars Nouveau present, the
         * legacy TOML flag. Any reflective or parse failure becomes an IllegalStateException.
         */
        JsonObject settings() {
            try {
                JsonObject out = new JsonObject();
                out.addProperty("model", "l2-combat8-source-bounds-v1");
                Class<?> config = Class.forName(PACKAGE_PREFIX + "ArcheryConfig");
                for (String field : List.of(
                        "BELOW_VOID", "PHANTOM_HEIGHT", "EXPLOSION_DAMAGE", "SPACE_DAMAGE", "WIND_SPEED",
                        "MOB_TYPE_BONUS", "ALLOW_MOD_BAN_SPACE_SHARD", "CLEANSE_PREDICATE",
                        "FIRE_CHARGE_POWER", "FIRE_CHARGE_BREAK")) {
                    // Each field must be public and static (get(null)) and must hold a Supplier;
                    // the supplier is read on every call, so unchanged notices config edits made
                    // after construction.
                    if (config.getField(field).get(null) instanceof Supplier<?> value)
                        out.add(field, new Gson().toJsonTree(value.get()));
                    else throw new IllegalStateException("L2 config supplier " + field);
                }
                // Load flags are included so that adding or removing one of these mods changes the
                // snapshot.
                for (String id : List.of("l2artifacts", "l2hostility", "apotheosis", "ars_nouveau"))
                    out.addProperty("loaded/" + id, ModList.isLoaded(id));
                // The stats class must expose a static no-argument snapshot method that returns a
                // Gson JsonObject; anything else throws.
                Object snapshot = Class.forName(PACKAGE_PREFIX + "ArcheryStats").getMethod("snapshot").invoke(null);
                if (!(snapshot instanceof JsonObject snapshotJson)) throw new IllegalStateException("L2 stats API");
                out.add("six_native_stat_tables", snapshotJson);
                if (ModList.isLoaded("ars_nouveau")) {
                    // toRealPath resolves links, so the containment check below compares real
                    // locations.
                    Path directory = FMLPaths.CONFIGDIR.get().toRealPath();
                    Path path = directory.resolve("l2_configs/l2complements-common.toml");
                    // Defaults to true, and stays true when the file is missing or the key is
                    // absent.
                    boolean useArs = true;
                    out.addProperty("legacy_config_exists", Files.isRegularFile(path));
                    if (Files.isRegularFile(path)) {
                        // A config file whose real location lies outside the real config directory
                        // is rejected.
                        if (!path.toRealPath().startsWith(directory))
                            throw new IllegalStateException("L2 recipe config outside actual CONFIGDIR");
                        // Hashing the raw bytes means any edit to the file, even to unrelated
                        // keys, changes the snapshot.
                        out.addProperty("legacy_config_raw_sha256", hash(Files.readAllBytes(path)));
                        try (BufferedReader reader = Files.newBufferedReader(path)) {
                            Object value = new TomlParser().parse(reader).get(List.of(
                                    "useArsNouveauForEnchantmentRecipe"));
                            // Only a Boolean is accepted; any other non-null value for the key
                            // throws.
                            if (value instanceof Boolean booleanValue) useArs = booleanValue;
                            else if (value != null) throw new IllegalStateException("L2 recipe Boolean config");
                        }
                    }
                    out.addProperty("legacy_use_ars_enchantment_recipes", useArs);
                } else {
                    // Without Ars Nouveau the file is not read at all, and a fixed marker string
                    // is recorded instead.
                    out.addProperty("legacy_config", "not evaluated: original forge:and short-circuits without Ars Nouveau");
                }
                return out;
            } catch (Exception e) { throw new IllegalStateException("L2 live config/stat binding", e); }
        }

        /**
         * Each of the twelve materials must exist in the item registry (item throws otherwise) and
         * gets a source edge with no inputs that yields one item. The two capture edges each turn
         * one bottle into one captured item.
         */
        void bindMaterialRoutes() {
            for (String material : List.of("explosion_shard", "resonant_feather", "space_shard", "void_eye",
                    "sun_membrane", "storm_core", "hard_ice", "blackstone_core", "guardian_eye",
                    "force_field", "warden_bone_shard", "soul_flame")) {
                String id = "l2complements:" + material;
                item(id);
                audit.graph.add("l2/source-event/" + material, List.of(), List.of(one(id, 1)));
            }
            audit.graph.add("l2/native-capture/wind", List.of(one("l2complements:wind_capture_bottle", 1)), List.of(one("l2complements:captured_wind", 1)));
            audit.graph.add("l2/native-capture/shulker", List.of(one("l2complements:wind_capture_bottle", 1)), List.of(one("l2complements:captured_shulker_bullet", 1)));
            audit.notes.add("L2: twelve explicit no-item-input event reward routes conservatively renewable; two capture routes consume one bottle. Conditions/config/stats sealed. No other new-item namespace is blanket zeroed.");
        }

        /**
         * Checks containsKey first, so an absent id throws instead of returning whatever getValue
         * yields for an unknown key.
         */
        Item item(String identifier) {
            Identifier id = Identifier.parse(identifier);
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Missing L2 model item " + identifier);
            return BuiltInRegistries.ITEM.getValue(id);
        }

        /**
         * Decodes through the game's ingredient codec with the audit's ops; getOrThrow throws on
         * any decode error, so custom ingredient types come back as their registered
         * implementation.
         */
        Ingredient nativeIngredient(JsonElement data) {
            return Ingredient.CODEC.parse(audit.ops, data).getOrThrow();
        }

        /**
         * Builds an enchanted book at exactly min_level; for example, enchantment
         * "minecraft:sharpness" with min_level 3 gives a book storing Sharpness III. An unknown
         * enchantment throws from getOrThrow.
         */
        ItemStack enchantedBook(JsonObject differential) {
            Holder.Reference<net.minecraft.world.item.enchantment.Enchantment> enchant = audit.server.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(
                            differential.get("enchantment").getAsString())));
            int minimum = differential.get("min_level").getAsInt();
            // Levels outside 1 to 255 are rejected before the book is built.
            if (minimum < 1 || minimum > 255) throw new IllegalStateException("L2 enchant minimum range");
            return EnchantmentHelper.createBook(new EnchantmentInstance(enchant, minimum));
        }

        /**
         * Prices an enchantment ingredient as count units of one virtual credit. On a first sight
         * it proves the native matcher accepts the book and rejects empty, then tests every
         * registered item carrying just that enchantment at min_level. Each accepted item gets an
         * edge that consumes one of it and yields one credit plus its crafting remainder. Any
         * schema other than exactly the three keys throws.
         */
        EconomyGraph.Term ingredient(JsonObject data, long count) {
            if (!data.keySet().equals(Set.of("type", "enchantment", "min_level")))
                throw new IllegalStateException("Unreviewed L2 ingredient schema " + data);
            String key = PackRecipeAudit.canonical(data).toString();
            EconomyGraph.Term cached = ingredientCosts.get(key);
            // Cache hits reuse the stored choices with the requested count; a definition first
            // priced at count 1 and then asked for count 4 returns the same choices at count 4.
            if (cached != null) return new EconomyGraph.Term(cached.choices(), count);
            Ingredient actual = nativeIngredient(data);
            // The decoded ingredient must be the mod's EnchantedIngredient class, so a different
            // implementation behind the same JSON throws.
            if (!actual.getClass().getName().equals(PACKAGE_PREFIX + "EnchantedIngredient"))
                throw new IllegalStateException("L2 ingredient implementation changed");
            ItemStack positive = enchantedBook(data);
            if (!actual.test(positive) || actual.test(ItemStack.EMPTY))
                throw new IllegalStateException("L2 actual positive/empty ingredient witness failed");
            audit.addState(positive);
            String creditId = "virtual/l2/enchantment-net-cost";
            // putIfAbsent seeds the credit's value once; later definitions share the same credit
            // id and leave it unchanged.
            audit.graph.values.putIfAbsent(creditId, 1_000_000L);
            JsonObject netWitness = new JsonObject();
            netWitness.add("definition", data.deepCopy());
            netWitness.add("positive_book", ItemStack.CODEC.encodeStart(audit.ops, positive).getOrThrow());
            int accepted = 0;
            JsonArray remainders = new JsonArray();
            Holder.Reference<net.minecraft.world.item.enchantment.Enchantment> warrantedEnchant = audit.server.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(
                            data.get("enchantment").getAsString())));
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            mutable.set(warrantedEnchant, data.get("min_level").getAsInt());
            // Items are visited sorted by id, so edge insertion and the remainders array come out
            // in the same order on every run.
            for (Item warranted : BuiltInRegistries.ITEM.stream().sorted(Comparator.comparing(PackRecipeAudit::id)).toList()) {
                ItemStack witness = new ItemStack(warranted);
                // Items whose default stack is empty, such as air, cannot carry components and are
                // skipped.
                if (witness.isEmpty()) continue;
                // Enchanted books keep enchantments in STORED_ENCHANTMENTS, while every other item
                // uses ENCHANTMENTS, so the witness puts them where the matcher would look.
                witness.set(warranted == Items.ENCHANTED_BOOK ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                        mutable.toImmutable());
                if (!actual.test(witness)) continue;
                accepted++;
                List<EconomyGraph.Term> inputs = new ArrayList<>();
                inputs.add(one(creditId, 1));
                ItemStackTemplate remainder = witness.getCraftingRemainder();
                // A non-empty remainder becomes an extra output next to the credit, so an item
                // that leaves something behind is not priced as fully consumed.
                if (remainder != null) {
                    ItemStack stack = remainder.create();
                    if (!stack.isEmpty()) {
                        audit.addState(stack);
                        inputs.add(one(audit.node(stack), stack.getCount()));
                    }
                }
                // The key joins the witness node with the textual input list; its hash becomes the
                // edge-name suffix, so identical witness/input pairs map to one edge.
                String edgeKey = audit.node(witness) + "/" + inputs.toString();
                if (netEdges.add(edgeKey))
                    audit.graph.add("l2/enchantment-net/" + audit.node(witness) + "/" +
                            hash(edgeKey.getBytes(StandardCharsets.UTF_8)), List.of(one(audit.node(witness), 1)), inputs);
                if (remainder != null) {
                    JsonObject record = new JsonObject();
                    record.addProperty("item", PackRecipeAudit.id(warranted));
                    record.add("native_remainder", ItemStackTemplate.CODEC.encodeStart(audit.ops, remainder).getOrThrow());
                    remainders.add(record);
                }
            }
            // A definition that no registered item satisfies is treated as a failure rather than
            // priced at zero.
            if (accepted == 0) throw new IllegalStateException("No actual L2 component input witnesses");
            netWitness.addProperty("accepted_default_item_plus_enchantment_witnesses", accepted);
            netWitness.add("nonempty_remainders", remainders);
            netWitness.addProperty("projection", "Nonnegative net-cost lower bound; not XP/enchantment credit; no simultaneous-state permutations.");
            // Keyed by the credit id plus a hash of the definition, so each distinct definition
            // keeps its own witness record.
            witnesses.add(creditId + "/" + PackRecipeAudit.jsonHash(data), netWitness);
            EconomyGraph.Term term = one(creditId, count);
            ingredientCosts.put(key, term);
            return term;
        }

        /**
         * Picks one concrete stack the native recipe will accept for a JSON ingredient.
         * Enchantment ingredients are priced first through ingredient, for its edges and witness,
         * and then answered with the minimum-level book. Other ingredients return the first listed
         * item whose default stack passes the test, then any known component state at count 1, and
         * otherwise throw.
         */
        ItemStack choose(JsonElement data) {
            if (data.isJsonObject() && PackRecipeAudit.text(data.getAsJsonObject(), "type", "").equals("l2archery:enchantment")) {
                ingredient(data.getAsJsonObject(), 1);
                return enchantedBook(data.getAsJsonObject());
            }
            Ingredient ingredient = nativeIngredient(data);
            for (Holder<Item> holder : ingredient.items().toList()) {
                ItemStack positive = new ItemStack(holder.value());
                if (ingredient.test(positive)) return positive;
            }
            // Falls back to stacks previously registered via audit.addState, which covers
            // ingredients that only accept items carrying particular components.
            for (ItemStack state : audit.componentStates) if (ingredient.test(state)) return state.copyWithCount(1);
            throw new IllegalStateException("L2 ingredient has no positive native stack " + data);
        }

        @SuppressWarnings("unchecked") ItemStack assemble(Recipe<?> recipe, RecipeInput input) { return ((Recipe<RecipeInput>) recipe).assemble(input); }

        /**
         * Returns false, leaving the recipe to the caller, only when the id is outside both
         * namespaces and the type is neither mod serializer. Every other recipe is logged into the
         * ledger and either modelled or made to throw, so an in-namespace id with an unlisted type
         * throws.
         */
        boolean adapt(RecipeHolder<?> holder, String id, String type, JsonObject data) {
            boolean exactFamily = (id.startsWith("l2archery:") || id.startsWith("l2complements:")) ? true : false;
            if (!exactFamily && !Set.of("l2archery:bow_craft", "l2complements:burnt").contains(type)) return false;
            ledger.add(id, data.deepCopy());
            switch (type) {
                // Bow recipes must be the mod's BowCraftRecipe class and go through craft with
                // component instrumentation enabled.
                case "l2archery:bow_craft" -> {
                    if (!holder.value().getClass().getName().equals(PACKAGE_PREFIX + "BowCraftRecipe"))
                        throw new IllegalStateException("L2 bow native class");
                    craft(holder, id, data, true);
                    bows++;
                }
                case "l2complements:burnt" -> {
                    if (!holder.value().getClass().getName().equals(PACKAGE_PREFIX + "BurntRecipe"))
                        throw new IllegalStateException("L2 burnt native class");
                    // Burnt recipes need a chance of at least 1; lower values throw.
                    if (data.get("chance").getAsInt() < 1) throw new IllegalStateException("L2 burnt chance");
                    // Only item-only (simple) ingredients are accepted, because finish later tests
                    // burnt ingredients against default component-free stacks.
                    if (!nativeIngredient(data.get("ingredient")).isSimple())
                        throw new IllegalStateException("L2 burnt component-dependent matching aggregation is not reviewed / " + id);
                    EconomyGraph.Term input = audit.ingredient(data.get("ingredient"), 1);
                    EconomyGraph.Term output = audit.result(data.get("result"));
                    // Only the possible-success edge is modelled, not the average over the chance.
                    audit.graph.add(id + "/possible-single-item-success", List.of(input), List.of(output));
                    burns++;
                }
                // Brewing recipes are only collected and counted here; their edges are built by
                // modelBrewing during finish.
                case "minecraft:brewing" -> {
                    if (!(holder.value() instanceof BrewingRecipe native_brewing) ||
                            !holder.value().getClass().getName().equals("net.minecraft.world.item.crafting.BrewingRecipe"))
                        throw new IllegalStateException("L2 brewing native class");
                    brewing.add(native_brewing);
                    brewingIDs.put(native_brewing, id);
                    brewCount++;
                }
                case "minecraft:crafting_shaped", "minecraft:crafting_shapeless" -> {
                    craft(holder, id, data, false);
                    ordinary++;
                }
                // Blasting becomes one edge from one ingredient to the JSON result; no other
                // recipe fields are read.
                case "minecraft:blasting" -> {
                    audit.graph.add(id, List.of(audit.ingredient(data.get("ingredient"), 1)),
                            List.of(audit.result(data.get("result"))));
                    ordinary++;
                }
                default -> throw new IllegalStateException("Unreviewed L2 serializer " + type + " / " + id);
            }
            return true;
        }

        /**
         * Proves a crafting recipe against its native implementation before adding its edge. It
         * builds a grid of witness stacks, runs matches and assemble, and requires the item and
         * count to match the JSON result. Bow recipes must keep every component added to the
         * instrumented bow, and other recipes must match the JSON result's components exactly.
         * Inputs must be unchanged afterwards, and the edge uses the audit's JSON-derived input
         * terms plus non-empty remainders.
         */
        void craft(RecipeHolder<?> holder, String id, JsonObject data, boolean bow) {
            if (!(holder.value() instanceof CraftingRecipe recipe))
                throw new IllegalStateException("L2 crafting native interface");
            Class<?> implementation = recipe.getClass();
            // Non-bow recipes must be the vanilla shaped or shapeless classes; a bow recipe's
            // class was already checked in adapt.
            if (!bow && !Set.of(
                    "net.minecraft.world.item.crafting.ShapedRecipe",
                    "net.minecraft.world.item.crafting.ShapelessRecipe").contains(implementation.getName()))
                throw new IllegalStateException("Unreviewed L2 standard crafting implementation " + implementation);
            List<ItemStack> stacks = new ArrayList<>();
            List<JsonElement> differentials = new ArrayList<>();
            int width, height;
            if (data.has("pattern")) {
                // Height is the row count and width is the length of the first row; each character
                // fills one slot in row-major order.
                height = data.getAsJsonArray("pattern").size();
                width = data.getAsJsonArray("pattern").get(0).getAsString().length();
                for (JsonElement row : data.getAsJsonArray("pattern"))
                    for (char symbol : row.getAsString().toCharArray()) {
                        // A space, or a symbol missing from the key, gives a null element, which
                        // becomes an empty slot with a null differential.
                        JsonElement element = symbol == ' ' ? null : data.getAsJsonObject("key").get(String.valueOf(symbol));
                        differentials.add(element);
                        stacks.add(element == null ? ItemStack.EMPTY : choose(element));
                    }
            } else {
                int count = data.getAsJsonArray("ingredients").size();
                // Shapeless grids are at most three wide and padded to a full rectangle; for
                // example, five ingredients give width 3, height (5+2)/3 = 2, and one padding
                // slot.
                width = Math.min(3, count);
                height = (count + width - 1) / width;
                for (JsonElement element : data.getAsJsonArray("ingredients")) {
                    differentials.add(element);
                    stacks.add(choose(element));
                }
                // Padding keeps stacks and differentials aligned with the width*height grid, so
                // remainder index i refers to the same slot as differential i.
                while (stacks.size() < width * height) {
                    differentials.add(null);
                    stacks.add(ItemStack.EMPTY);
                }
            }
            // The grid may be at most 9 wide and 3 high.
            if (width < 1 || height < 1 || width > 9 || height > 3)
                throw new IllegalStateException("L2 crafting dimensions");
            ItemStack instrumented = ItemStack.EMPTY;
            if (bow) {
                // The last BowItem in the grid is instrumented; since it is the same object held
                // in the list, the probe components go into the actual crafting input.
                for (ItemStack stack : stacks) if (stack.getItem() instanceof BowItem) instrumented = stack;
                if (instrumented.isEmpty()) throw new IllegalStateException("L2 bow recipe has no BowItem");
                CompoundTag tag = new CompoundTag();
                tag.putString("l2_audit_probe", "component-preservation");
                tag.putInt("energy", 123);
                // Custom data, a custom name and damage 1 form a patch that assemble must carry
                // onto the result for the bow check below to pass.
                instrumented.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                instrumented.set(DataComponents.CUSTOM_NAME, Component.literal("L2 native audit"));
                instrumented.setDamageValue(1);
            }
            // Copies of the inputs, compared after assembly to detect mutation of the live stacks.
            List<ItemStack> inputSnapshot = stacks.stream().map(ItemStack::copy).toList();
            CraftingInput input = CraftingInput.of(width, height, stacks);
            // The witness grid must satisfy the recipe's own matches check in the overworld, or
            // the recipe throws.
            if (!recipe.matches(input, audit.server.overworld()))
                throw new IllegalStateException("L2 native recipe positive witness failed " + id);
            ItemStack actual = assemble(recipe, input);
            if (actual.isEmpty()) throw new IllegalStateException("L2 native empty result " + id);
            // The JSON result is decoded with the same codec so that item, count and, for non-bow
            // recipes, components can be compared with what assemble produced.
            ItemStack optical = ItemStack.CODEC.parse(audit.ops, data.get("result")).getOrThrow();
            if (actual.getItem() != optical.getItem() || actual.getCount() != optical.getCount())
                throw new IllegalStateException("L2 native result id/count " + id);
            if (bow) {
                // Split separates the components the instrumented bow added from those it removed;
                // every added value must be equal on the result, and every removed type must stay
                // absent.
                DataComponentPatch.SplitResult patch = instrumented.getComponentsPatch().split();
                for (TypedDataComponent<?> component : patch.added())
                    if (!Objects.equals(actual.get(component.type()), component.value()))
                        throw new IllegalStateException("L2 lost bow component " + component.type() + " / " + id);
                for (DataComponentType<?> removed : patch.removed())
                    if (actual.has(removed))
                        throw new IllegalStateException("L2 lost component removal " + removed + " / " + id);
            } else if (!ItemStack.isSameItemSameComponents(actual, optical)) {
                throw new IllegalStateException("L2 source/default result components " + id);
            }
            // ItemStack.matches compares item, count and components of each slot against its
            // pre-assembly copy.
            for (int i = 0; i < stacks.size(); i++)
                if (!ItemStack.matches(stacks.get(i), inputSnapshot.get(i)))
                    throw new IllegalStateException("L2 native assemble mutated input " + id);
            // Graph inputs come from the audit's reading of the recipe JSON, not from the chosen
            // witness stacks, which only serve the native checks.
            List<EconomyGraph.Term> inputs = data.has("pattern") ? audit.shaped(data) : audit.shapeless(data);
            List<EconomyGraph.Term> outputs = new ArrayList<>();
            audit.addState(actual);
            outputs.add(one(audit.node(actual), actual.getCount()));
            NonNullList<ItemStack> same = recipe.getRemainingItems(input);
            // The remainder list must have exactly one entry per grid slot, or the index pairing
            // with differentials would be wrong.
            if (same.size() != stacks.size()) throw new IllegalStateException("L2 remainder cardinality " + id);
            for (int i = 0; i < same.size(); i++) {
                JsonElement differential = differentials.get(i);
                boolean enchantedProjection = differential != null && differential.isJsonObject() &&
                        PackRecipeAudit.text(differential.getAsJsonObject(), "type", "").equals("l2archery:enchantment");
                // Remainders of enchantment ingredients are covered by the enchantment net-cost edges.
                if (differential != null && !enchantedProjection && !same.get(i).isEmpty()) {
                    audit.addState(same.get(i));
                    outputs.add(one(audit.node(same.get(i)), same.get(i).getCount()));
                }
            }
            audit.graph.add(id, inputs, outputs);
            JsonObject witness = new JsonObject();
            witness.add("result", ItemStack.CODEC.encodeStart(audit.ops, actual).getOrThrow());
            // Reaching this point means all native checks passed, so the flag is recorded as a
            // constant.
            witness.addProperty("actual_matches_assemble_inputs_unchanged", true);
            witness.addProperty("all_input_bow_componentpatch_values_preserved", bow);
            witnesses.add(id, witness);
        }

        /**
         * Must be called once after every recipe has gone through adapt. It builds brewing and
         * bow-upgrade edges, then gives each item one edge yielding the results of every burnt
         * recipe whose ingredient accepts its default stack. If two burnt recipes accept the same
         * item, one input yields both results. It then checks that all three families appeared and
         * publishes hashes and counts.
         */
        void finish() {
            modelBrewing();
            modelStateTransforms();
            for (Item item : BuiltInRegistries.ITEM.stream().sorted(Comparator.comparing(PackRecipeAudit::id)).toList()) {
                ItemStack stack = new ItemStack(item);
                if (stack.isEmpty()) continue;
                List<EconomyGraph.Term> outputs = new ArrayList<>();
                for (var entry : ledger.entrySet()) {
                    JsonObject data = entry.getValue().getAsJsonObject();
                    if (!PackRecipeAudit.text(data, "type", "").equals("l2complements:burnt")) continue;
                    if (nativeIngredient(data.get("ingredient")).test(stack)) outputs.add(audit.result(data.get("result")));
                }
                if (!outputs.isEmpty())
                    audit.graph.add("l2/burn/all-matching/" + PackRecipeAudit.id(item), List.of(one(audit.node(stack), 1)), outputs);
            }
            // An empty bow, burnt or brewing family is treated as a failed binding, and the counts
            // are included in the message.
            if (bows == 0 || burns == 0 || brewCount == 0)
                throw new IllegalStateException("L2 reviewed serializer family absent: "
                        + bows + "/" + burns + "/" + brewCount);
            audit.dataFingerprints.put("l2/native-transformations", PackRecipeAudit.jsonHash(ledger));
            audit.dataFingerprints.put("l2/component-witnesses", PackRecipeAudit.jsonHash(witnesses));
            audit.registries.put("l2/bow-craft", bows);
            audit.registries.put("l2/burnt", burns);
            audit.registries.put("l2/brewing", brewCount);
            audit.registries.put("l2/ordinary", ordinary);
            audit.notes.add("L2: native positive component matches/assembly, full bow patch preserved, all matching burn outputs bounded by possible success not average chance; native three-bottle brewing plus exact remainder; original TF custom bow class stays excluded when shapeless=false. No expected global data seal learned here.");
        }

        /**
         * Re-reads every brewing recipe from the current recipe manager, sorted by id, and
         * collects each distinct reagent witness. For each reagent it adds an edge turning one
         * reagent into three units of a private virtual slot plus any remainder. Every recipe
         * accepting that reagent gets an edge consuming one slot and one base input. A reagent
         * accepted by four recipes therefore yields one 3-slot edge and four slot-consuming edges.
         */
        void modelBrewing() {
            Map<String, ItemStack> reagents = new TreeMap<>();
            List<RecipeHolder<?>> current = audit.server.getRecipeManager().getRecipes().stream()
                    .filter(recipe -> recipe.value() instanceof BrewingRecipe)
                    .sorted(Comparator.comparing(recipe -> recipe.id().identifier().toString())).toList();
            for (RecipeHolder<?> holder : current) {
                // Only the exact vanilla BrewingRecipe class is accepted; the cast below depends
                // on this check.
                if (!holder.value().getClass().getName().equals("net.minecraft.world.item.crafting.BrewingRecipe"))
                    throw new IllegalStateException("Unreviewed brewing implementation " + holder.value().getClass());
                BrewingRecipe actual = (BrewingRecipe) holder.value();
                JsonObject record = Recipe.DIRECT_CODEC.encodeStart(audit.ops, actual).getOrThrow().getAsJsonObject();
                JsonObject reagentData = record.getAsJsonObject("reagent");
                for (Holder<Item> candidate : nativeIngredient(reagentData.get("item")).items().toList()) {
                    ItemStack witness = new ItemStack(candidate.value());
                    // The reagent witness gets any potion the encoded predicate requires before
                    // the native reagent test runs.
                    applyPotionPredicate(witness, reagentData, holder.id().identifier().toString());
                    if (actual.getReagent().test(witness))
                        reagents.put(PackRecipeAudit.canonical(ItemStack.CODEC.encodeStart(audit.ops, witness).getOrThrow()).toString(), witness);
                }
            }
            JsonObject batchBounds = new JsonObject();
            for (Map.Entry<String, ItemStack> entry : reagents.entrySet()) {
                ItemStack reagent = entry.getValue();
                // Each slot id comes from a hash of the reagent's canonical key, so the same
                // reagent always maps to the same virtual slot.
                String slot = "virtual/l2/brewing-slot/" + hash(entry.getKey().getBytes(StandardCharsets.UTF_8));
                audit.graph.values.putIfAbsent(slot, 1_000_000L);
                List<EconomyGraph.Term> outputs = new ArrayList<>();
                outputs.add(one(slot, 3));
                ItemStackTemplate templateRemainder = reagent.getCraftingRemainder();
                if (templateRemainder != null) {
                    ItemStack remainder = templateRemainder.create();
                    if (!remainder.isEmpty()) {
                        audit.addState(remainder);
                        outputs.add(one(audit.node(remainder), remainder.getCount()));
                    }
                }
                audit.graph.add("l2/brewing/shared-reagent/" + slot, List.of(one(audit.node(reagent), 1)), outputs);
                JsonArray included = new JsonArray();
                for (RecipeHolder<?> holder : current) {
                    BrewingRecipe actual = (BrewingRecipe) holder.value();
                    if (!actual.getReagent().test(reagent)) continue;
                    String id = holder.id().identifier().toString();
                    JsonObject raw = Recipe.DIRECT_CODEC.encodeStart(audit.ops, actual).getOrThrow().getAsJsonObject();
                    JsonObject input = raw.getAsJsonObject("input");
                    // The base potion is chosen like a crafting input and then given the required
                    // potion contents, so the native matches check sees a real positive input.
                    ItemStack base = choose(input.get("item"));
                    applyPotionPredicate(base, input, id);
                    BrewingInput brewingInput = new BrewingInput(base, reagent);
                    if (!actual.matches(brewingInput))
                        throw new IllegalStateException("Native brewing positive component witness " + id);
                    ItemStack actualOutput = actual.assemble(brewingInput);
                    ItemStack optical = ItemStack.CODEC.parse(audit.ops, raw.get("output")).getOrThrow();
                    // The assembled output must equal the encoded output in item, count and
                    // components, or the recipe throws.
                    if (!ItemStack.matches(actualOutput, optical))
                        throw new IllegalStateException("Native brewing output mismatch " + id);
                    audit.addState(base);
                    audit.addState(actualOutput);
                    audit.graph.add("l2/brewing/slot/" + slot + "/" + id,
                            List.of(audit.ingredient(input.get("item"), 1), one(slot, 1)),
                            List.of(one(audit.node(actualOutput), actualOutput.getCount())));
                    included.add(id);
                }
                JsonObject entryWitness = new JsonObject();
                entryWitness.add("reagent", ItemStack.CODEC.encodeStart(audit.ops, reagent).getOrThrow());
                entryWitness.add("matching_actual_recipe_ids", included);
                entryWitness.addProperty("slot_budgets_per_reagent", 3);
                if (templateRemainder != null)
                    entryWitness.add("one_native_remainder", ItemStackTemplate.CODEC.encodeStart(audit.ops, templateRemainder).getOrThrow());
                batchBounds.add(slot, entryWitness);
            }
            witnesses.add("all_native_brewing_batch_bounds", batchBounds);
        }

        /**
         * Makes a stack satisfy an encoded potion predicate: nothing happens without a
         * potion_contents key, and effect-based predicates throw. When potions are listed, the
         * first one becomes the stack's contents, and an empty potion set throws.
         */
        void applyPotionPredicate(ItemStack stack, JsonObject encoded, String recipeID) {
            if (!encoded.has("potion_contents")) return;
            PotionsPredicate predicate = PotionsPredicate.CODEC.parse(audit.ops, encoded.get("potion_contents")).getOrThrow();
            if (predicate.effects().isPresent())
                throw new IllegalStateException("Unmodelled brewing effect-subset predicate / " + recipeID);
            if (predicate.potions().isPresent()) {
                Holder<Potion> potion = predicate.potions().get().stream().findFirst()
                        .orElseThrow(() -> new IllegalStateException("Empty brewing potion holder set / " + recipeID));
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
            }
        }

        void modelStateTransforms() {
            try {
                Class<?> kind = Class.forName(PACKAGE_PREFIX + "BowKind");
                Class<?> upgrade = Class.forName(PACKAGE_PREFIX + "BowUpgrade");
                Class<?> data = Class.forName(PACKAGE_PREFIX + "BowData");
                Class<?> upgradeItem = Class.forName(PACKAGE_PREFIX + "UpgradeItem");
                Method add = data.getMethod("addUpgrade", ItemStack.class, upgrade);
                Method list = data.getMethod("upgrades", ItemStack.class);
                Method allow = data.getMethod("allow", kind, ItemStack.class, upgrade);
                Method token = upgradeItem.getMethod("stack", upgrade);
                List<Item> bows = BuiltInRegistries.ITEM.stream().filter(i -> i.getClass().getName()
                        .equals(PACKAGE_PREFIX + "NativeBow"))
                        .sorted(Comparator.comparing(PackRecipeAudit::id)).toList();
                // Requires exactly 19 NativeBow items and 30 upgrade constants; any other count
                // throws.
                if (bows.size() != 19 || upgrade.getEnumConstants().length != 30)
                    throw new IllegalStateException("L2 native bow/upgrade identities changed");
                JsonObject tokenWitnesses = new JsonObject();
                for (Object upgradeConstant : upgrade.getEnumConstants()) {
                    ItemStack tokenStack = (ItemStack) token.invoke(null, upgradeConstant);
                    if (tokenStack.isEmpty() || !tokenStack.getItem().getClass().getName()
                            .equals(PACKAGE_PREFIX + "UpgradeItem"))
                        throw new IllegalStateException("L2 typed upgrade token native factory");
                    audit.addState(tokenStack);
                    int allowed = 0;
                    for (Item item : bows) {
                        ItemStack bow = new ItemStack(item);
                        // Reads the public kind field from each bow item instance, which allow
                        // takes as its first argument.
                        Object bowKind = item.getClass().getField("kind").get(item);
                        Holder.Reference<net.minecraft.world.item.enchantment.Enchantment> enchant =
                                audit.server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                                        .getOrThrow(Enchantments.BINDING_CURSE);
                        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                        mutable.set(enchant, 1);
                        bow.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
                        // Only a Boolean.TRUE result counts as allowed; FALSE or null skips the
                        // mutation witness.
                        if (Boolean.TRUE.equals(allow.invoke(null, bowKind, bow, upgradeConstant))) {
                            ItemStack source = bow.copy();
                            ItemStack target = bow.copy();
                            // The upgrade count is measured on the target copy before and after
                            // addUpgrade, so the check needs exactly one new entry.
                            int before = ((List<?>) list.invoke(null, target)).size();
                            add.invoke(null, target, upgradeConstant);
                            int after = ((List<?>) list.invoke(null, target)).size();
                            if (after != before + 1 || target.getItem() != bow.getItem() ||
                                    target.getCount() != bow.getCount() || !ItemStack.matches(source, bow))
                                throw new IllegalStateException("L2 upgrade native state/count preservation");
                            allowed++;
                        }
                        // The anvil edge is added for every bow and upgrade pair, whether or not
                        // allow accepted it, and it always consumes the generic upgrade node
                        // rather than the typed token.
                        audit.graph.add("l2/anvil/base/" + PackRecipeAudit.id(item) + "/" + upgradeConstant,
                                List.of(one(PackRecipeAudit.id(item), 1), one("l2archery:upgrade", 1)),
                                List.of(one(PackRecipeAudit.id(item), 1)));
                    }
                    JsonObject witness = new JsonObject();
                    witness.add("native_token", ItemStack.CODEC.encodeStart(audit.ops, tokenStack).getOrThrow());
                    witness.addProperty("actual_allowed_copy_mutator_witnesses", allowed);
                    witness.addProperty("not_native_anvil_menu_or_XP_payment_claim", true);
                    tokenWitnesses.add(upgradeConstant.toString(), witness);
                }
                for (Item item : bows)
                    audit.graph.add("l2/grindstone/base/" + PackRecipeAudit.id(item),
                            List.of(one(PackRecipeAudit.id(item), 1)), List.of(one(PackRecipeAudit.id(item), 1)));
                witnesses.add("source_bound_native_upgrade_states", tokenWitnesses);
                audit.notes.add("L2 anvil/grindstone/FE: same base item/count, one upgrade consumed, no token refund; native data mutators witnessed. XP/energy costs are conservatively omitted, not fictitious economic credit; actual menu/TCP belongs to gameplay QA.");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("L2 state transformation API changed", e);
            }
        }
    }

    /**
     * Returns the SHA-256 digest as lowercase hex, 64 characters, and is used for class pins,
     * config bytes, edge names and slot ids; any failure is rethrown unchecked.
     */
    static String hash(byte[] data) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    private L2Economy() {}
}
