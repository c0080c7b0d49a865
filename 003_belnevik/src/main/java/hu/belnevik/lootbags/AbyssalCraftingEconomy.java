/*
 * Audits two custom crafting recipes against their live native implementations and records the
 * results as JSON evidence and graph edges. First adapt is called once per recipe holder. It
 * checks the recipe type, id and class, then runs the book or machine witness and stores the
 * resulting row in a State shared per audit. Creating that State first checks class hashes against
 * a bundled pin file. Finally, finish confirms that both rows exist and the server managers are
 * unchanged, then writes a fingerprint of the rows, a serializer count and a note into the audit.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeTransmutatorCraftRecipe;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Source-native AC custom crafting translation.
 *
 * <p>The book witness enumerates the two mirrored 2x2 orientations while varying the typed
 * owner/PotEnergy CUSTOM_DATA copies, checks the native result and empty remainders, and verifies
 * that no input stack is mutated.
 *
 * <p>The machine witness runs the native Coralium container predicate over every registry item and
 * known component state, requires the accepted carriers to be exactly {@code coralium_bucket}, and
 * checks the native gem/bucket remainders against the gem's actual damage values. The pinned source
 * class hashes and the raw Forge {@code FluidUtil} class are verified before any witness is built.
 */
final class AbyssalCraftingEconomy {
    /**
     * Recipe and item ids that adapt, finish and the witnesses compare against; BOOK and MACHINE
     * are also the only accepted keys of State.rows.
     */
    static final String BOOK = "abyssalcraft:necronomicon_cor";
    static final String MACHINE = "abyssalcraft:transmutator";
    static final String GEM = "abyssalcraft:transmutationgem";
    static final String CARRIER = "abyssalcraft:coralium_bucket";
    /**
     * Holds one State per audit under weak keys, so an audit that is no longer referenced can drop
     * its entry; the synchronized wrapper guards individual get and computeIfAbsent calls.
     */
    static final Map<PackRecipeAudit, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Captures the recipe and resource manager instances at creation, so parametersMatch can later
     * detect a different server manager by identity; rows maps each recipe id to its witness JSON.
     */
    static final class State {
        final Object manager;
        final Object resources;
        final JsonObject rows = new JsonObject();

        /**
         * If verifySources throws here, computeIfAbsent records no mapping, so the next adapt call
         * for the same audit repeats the check.
         */
        State(PackRecipeAudit audit) {
            manager = audit.server.getRecipeManager();
            resources = audit.server.getResourceManager();
            verifySources();
        }
    }

    /**
     * Shared assertion used by every witness: any failed condition aborts the audit with an
     * IllegalStateException carrying the message.
     */
    static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Lowercase hex SHA-256, so the pin file must store digests in lowercase for equals to
     * succeed.
     */
    static String hash(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    /**
     * Reads the pin JSON. Under mod_classes it maps mod id to class path to digest, and under
     * forge_target it gives a resource entry and raw_class_sha256. Every listed class file must
     * hash to its pinned value, and any mismatch or absent mod or resource ends in an
     * IllegalStateException.
     */
    static void verifySources() {
        try (InputStream stream = AbyssalCraftingEconomy.class.getResourceAsStream(
                "/lootbags/ac-crafting-source-pins.json")) {
            require(stream != null, "Missing reviewed AC crafting source pins");
            JsonObject pins = JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> modEntry : pins.getAsJsonObject("mod_classes").entrySet()) {
                IModFileInfo info = ModList.getModFileById(modEntry.getKey());
                require(info != null, "Missing fluid-provider/source mod " + modEntry.getKey());
                IModFile file = info.getFile();
                for (Map.Entry<String, JsonElement> classEntry : modEntry.getValue().getAsJsonObject().entrySet()) {
                    // The class path is split on "/" because findResource takes path segments; a
                    // missing file makes readAllBytes throw, which the outer catch wraps.
                    byte[] bytes = Files.readAllBytes(file.findResource(classEntry.getKey().split("/")));
                    require(hash(bytes).equals(classEntry.getValue().getAsString()),
                            "Unreviewed AC/fluid-provider class " + modEntry.getKey() + "/" + classEntry.getKey());
                }
            }
            JsonObject target = pins.getAsJsonObject("forge_target");
            // The target class is loaded through FluidUtil's own class loader with a leading "/",
            // so the absolute entry path is resolved from the root of the loader that supplied
            // FluidUtil.
            try (InputStream forgeStream = FluidUtil.class.getResourceAsStream("/" + target.get("entry").getAsString())) {
                require(forgeStream != null && hash(forgeStream.readAllBytes()).equals(target.get("raw_class_sha256").getAsString()),
                        "Unreviewed raw Forge FluidUtil target");
            }
        } catch (Exception e) {
            throw new IllegalStateException("AC crafting/fluid-provider exact source binding", e);
        }
    }

    /**
     * True only when both BOOK and MACHINE rows were recorded for this audit and the server still
     * returns the same manager objects captured when the State was built.
     */
    static boolean parametersMatch(PackRecipeAudit audit) {
        State state = STATES.get(audit);
        return state != null
               && state.rows.keySet().equals(Set.of(BOOK, MACHINE))
               && state.manager == audit.server.getRecipeManager()
               && state.resources == audit.server.getResourceManager();
    }

    /**
     * Fails instead of falling back to a default item when the id is not registered, so a renamed
     * item stops the audit.
     */
    static ItemStack item(String id) {
        Identifier key = Identifier.parse(id);
        require(BuiltInRegistries.ITEM.containsKey(key), "Missing actual AC crafting item " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }

    /**
     * getOrThrow turns any codec error into an exception rather than a partial JSON element.
     */
    static JsonElement encode(PackRecipeAudit audit, ItemStack stack) {
        return ItemStack.CODEC.encodeStart(audit.ops, stack).getOrThrow();
    }

    /**
     * Returns false for any other recipe type so the caller can handle it elsewhere. For the two
     * known types, the holder id, the CraftingRecipe interface and the exact implementation class
     * must all match, or an exception is thrown. Only then is a witness row stored and true
     * returned.
     */
    static boolean adapt(PackRecipeAudit audit, RecipeHolder<?> holder, String id, String type, JsonObject record) {
        boolean book = type.equals("abyssalcraft:necronomicon_aw_upgrade");
        boolean machine = type.equals("abyssalcraft:transmutator_crafting");
        if (!book && !machine) {
            return false;
        }
        require(id.equals(book ? BOOK : MACHINE), "Unreviewed custom AC recipe holder " + id);
        require(holder.value() instanceof CraftingRecipe, "AC native crafting interface changed");
        CraftingRecipe recipe = (CraftingRecipe) holder.value();
        String recipeClass = book ? "hu.belnevik.abyssal.forge.NativeAsorahModule$BookUpgrade"
                                  : "hu.belnevik.abyssal.forge.NativeTransmutatorCraftRecipe";
        require(recipe.getClass().getName().equals(recipeClass), "Unreviewed custom AC recipe class");
        State state = STATES.computeIfAbsent(audit, State::new);
        // Each id may be adapted once per audit; a second holder with the same id is rejected
        // rather than overwriting the first row.
        require(!state.rows.has(id), "Duplicate custom AC source holder");
        state.rows.add(id, book ? book(audit, recipe) : machine(audit, recipe));
        return true;
    }

    /**
     * Must run after both holders went through adapt; the fingerprint hashes the combined rows
     * object, so any change in either witness changes it.
     */
    static void finish(PackRecipeAudit audit) {
        require(parametersMatch(audit), "Both exact AC custom serializers must be bound");
        audit.dataFingerprints.put("abyssal/new_crafting_domains", PackRecipeAudit.jsonHash(STATES.get(audit).rows));
        audit.registries.put("abyssal_new_custom_serializers", 2);
        audit.notes.add("AC book upgrade copies only typed owner/PotEnergy CUSTOM_DATA; native50 orientation/type witnesses. Transmutator keeps actual fluid capability predicate and actual per-stack remainders. FluidUtil hook owner remains the exact Erebus mixin; no hook duplication or recipe/feature disable.");
    }

    /**
     * Builds one value of each of the twelve NBT tag kinds, including a nested list and compound,
     * freshly on every call so callers can store them without sharing instances.
     */
    static List<Tag> tags() {
        ListTag list = new ListTag();
        list.add(IntTag.valueOf(17));
        CompoundTag compound = new CompoundTag();
        compound.putString("nested", "preserved");
        return List.of(
                ByteTag.valueOf((byte) 3),
                ShortTag.valueOf((short) -12),
                IntTag.valueOf(123),
                LongTag.valueOf(12345678901L),
                FloatTag.valueOf(42.5f),
                DoubleTag.valueOf(42.5D),
                new ByteArrayTag(new byte[] {1, 2}),
                StringTag.valueOf("typed source value"),
                list,
                compound,
                new IntArrayTag(new int[] {3, 4}),
                new LongArrayTag(new long[] {5L, 6L}));
    }

    /**
     * Builds 25 CUSTOM_DATA variants: one empty compound plus owner and PotEnergy each set to the
     * twelve tag kinds. Every variant is tried in both orientations, and each checks match,
     * result, remainders and input immutability.
     */
    static JsonObject book(PackRecipeAudit audit, CraftingRecipe recipe) {
        JsonArray rows = new JsonArray();
        List<CompoundTag> components = new ArrayList<>();
        components.add(new CompoundTag());
        for (String key : List.of("owner", "PotEnergy")) {
            for (Tag value : tags()) {
                CompoundTag tag = new CompoundTag();
                tag.put(key, value.copy());
                components.add(tag);
            }
        }
        for (boolean mirror : List.of(false, true)) {
            for (CompoundTag component : components) {
                // The marker also carries a not_inherited key, a custom name and damage 5 of 30;
                // none of these may reach the result, which is compared against a book carrying
                // only the selected component.
                ItemStack marker = item("abyssalcraft:necronomicon");
                CompoundTag withSource = component.copy();
                withSource.putString("not_inherited", "source marker");
                marker.set(DataComponents.CUSTOM_DATA, CustomData.of(withSource));
                marker.set(DataComponents.CUSTOM_NAME, Component.literal("AC source component witness"));
                marker.set(DataComponents.MAX_DAMAGE, 30);
                marker.setDamageValue(5);
                List<ItemStack> ingredients = new ArrayList<>(List.of(
                        item("abyssalcraft:skin_abyssalwasteland"),
                        item("abyssalcraft:skin_abyssalwasteland"),
                        item("abyssalcraft:skin_abyssalwasteland"),
                        item("abyssalcraft:skin_abyssalwasteland")));
                // In the row-major 2x2 grid, index 3 is bottom-right and index 2 bottom-left, so
                // the two passes mirror the marker's column.
                ingredients.set(mirror ? 2 : 3, marker);
                // Snapshots are copied before matches and assemble run, so unchanged can detect
                // any in-place edit either call makes to the grid stacks.
                List<ItemStack> sourceSnapshots = ingredients.stream().map(ItemStack::copy).toList();
                CraftingInput input = CraftingInput.of(2, 2, ingredients);
                require(recipe.matches(input, audit.server.overworld()), "AC book native positive source shape");
                ItemStack actual = recipe.assemble(input);
                ItemStack expected = item(BOOK);
                // With the empty variant, the expected book carries no CUSTOM_DATA at all rather
                // than an empty one, so the result must not gain an empty custom data component.
                if (!component.isEmpty()) {
                    expected.set(DataComponents.CUSTOM_DATA, CustomData.of(component.copy()));
                }
                require(ItemStack.matches(actual, expected), "AC book typed inheritance/result differs");
                NonNullList<ItemStack> remainders = recipe.getRemainingItems(input);
                require(remainders.size() == 4 && remainders.stream().allMatch(ItemStack::isEmpty),
                        "AC book native remainders differ");
                unchanged(ingredients, sourceSnapshots);
                audit.addState(actual);
                JsonObject row = new JsonObject();
                row.addProperty("mirror", mirror);
                row.add("selected_typed_CUSTOM_DATA", CustomData.CODEC.encodeStart(audit.ops, CustomData.of(component.copy())).getOrThrow());
                row.add("actual_result", encode(audit, actual));
                row.addProperty("inputs_unchanged_and_remainders_empty", true);
                rows.add(row);
            }
        }
        // 2 orientations times (1 empty + 2 keys times 12 tag kinds) gives 2 x 25 = 50 rows.
        require(rows.size() == 50, "AC book finite typed/orientation coverage");
        // The graph edge records three skins and one necronomicon, matching the four-slot grid
        // after one skin slot is replaced by the marker.
        audit.graph.add(BOOK, List.of(PackRecipeAudit.one("abyssalcraft:skin_abyssalwasteland", 3L),
                                      PackRecipeAudit.one("abyssalcraft:necronomicon", 1L)),
                        List.of(PackRecipeAudit.one(BOOK, 1L)));
        JsonObject general = new JsonObject();
        general.addProperty("contract", "two mirrored2x2 orientations; typed copies of only owner/PotEnergy; no copied foreign components");
        general.add("native_type_and_orientation_witnesses", rows);
        return general;
    }

    /**
     * Returns a single-item copy whose existing custom data is kept and extended with one extra
     * key and a custom name, giving each item a second component state to test.
     */
    static ItemStack foreign(ItemStack source) {
        ItemStack result = source.copyWithCount(1);
        CompoundTag tag = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString("ac_source_domain", "retained");
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        result.set(DataComponents.CUSTOM_NAME, Component.literal("AC actual component domain"));
        return result;
    }

    /**
     * Tries 6 max-damage settings times 4 damage values, 24 combinations, and keys each gem by its
     * canonical encoding. Equal states collapse and the list comes out in sorted key order; for
     * example, max 1 yields damages 0, 1, 0, 1, so only two entries survive.
     */
    static List<ItemStack> gems(PackRecipeAudit audit) {
        TreeMap<String, ItemStack> ordered = new TreeMap<>();
        for (int max : new int[] {0, 1, 2, 10, 11, Integer.MAX_VALUE}) {
            for (int damage : new int[] {0, 1, Math.max(0, max - 1), max}) {
                ItemStack gem = foreign(item(GEM));
                // Max 0 stands for removing MAX_DAMAGE entirely instead of setting it to zero.
                if (max == 0) {
                    gem.remove(DataComponents.MAX_DAMAGE);
                } else {
                    gem.set(DataComponents.MAX_DAMAGE, max);
                }
                gem.setDamageValue(damage);
                ordered.put(PackRecipeAudit.canonical(encode(audit, gem)).toString(), gem);
            }
        }
        return List.copyOf(ordered.values());
    }

    /**
     * Row-major 3x3 layout: the gem sits in the centre slot 4 and the fluid carrier in
     * bottom-middle slot 7, the indices that machine checks remainders against.
     */
    static List<ItemStack> grid(ItemStack gem, ItemStack fluid) {
        return new ArrayList<>(List.of(item("abyssalcraft:cbrick"), item("abyssalcraft:cbrick"), item("abyssalcraft:cbrick"),
                                       item("abyssalcraft:cbrick"), gem, item("abyssalcraft:cbrick"),
                                       item("abyssalcraft:corblock"), fluid, item("abyssalcraft:corblock")));
    }

    /**
     * Compares index by index over the snapshot list, so both lists must have the same order and
     * at least as many entries as sources.
     */
    static void unchanged(List<ItemStack> actual, List<ItemStack> sources) {
        for (int i = 0; i < sources.size(); i++) {
            require(ItemStack.matches(actual.get(i), sources.get(i)), "Native AC recipe/predicate mutated an input");
        }
    }

    /**
     * Gathers every non-empty registry item in a plain and an extended form, plus the audit's
     * known component states. It keeps those the native predicate accepts, requires them to be
     * exactly one carrier id, and then crosses each accepted carrier state with every gem state
     * through the real recipe.
     */
    static JsonObject machine(PackRecipeAudit audit, CraftingRecipe recipe) {
        TreeMap<String, ItemStack> carriers = new TreeMap<>();
        int registrySize = 0;
        List<ItemStack> materialCandidates = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            // Items whose default stack is empty, such as air, are skipped and not counted in
            // registrySize.
            if (stack.isEmpty()) {
                continue;
            }
            registrySize++;
            materialCandidates.add(stack);
            materialCandidates.add(foreign(stack));
        }
        materialCandidates.addAll(List.copyOf(audit.componentStates));
        // Run the native Coralium container predicate on every candidate and check that it
        // leaves the stack untouched; accepted stacks become the carrier domain.
        TreeSet<String> accepted = new TreeSet<>();
        for (ItemStack candidate : materialCandidates) {
            if (candidate.isEmpty()) {
                continue;
            }
            // The copy is taken before the predicate runs so a predicate that drains or edits the
            // stack fails the following check.
            ItemStack copy = candidate.copy();
            boolean capable = NativeTransmutatorCraftRecipe.isCoraliumContainer(candidate);
            require(ItemStack.matches(candidate, copy), "Native fluid predicate mutated source stack");
            if (capable) {
                accepted.add(PackRecipeAudit.id(candidate.getItem()));
                // Accepted carriers are keyed by their canonical single-count encoding, so
                // repeated identical states run the grid once.
                carriers.put(PackRecipeAudit.canonical(encode(audit, candidate.copyWithCount(1))).toString(),
                             candidate.copyWithCount(1));
            }
        }
        // Any extra or missing accepted item id aborts the audit, listing the ids that were found.
        require(accepted.equals(Set.of(CARRIER)),
                "Unmodelled/missing actual Coralium fluid-carrier domain: " + accepted
                + ". Keep gameplay enabled and complete source/provider review; minimal5 codec profile is not this fluid gate.");

        JsonArray rows = new JsonArray();
        Set<String> projectedBranchKeys = new HashSet<>();
        for (ItemStack fluid : carriers.values()) {
            for (ItemStack gem : gems(audit)) {
                List<ItemStack> actual = grid(gem.copy(), fluid.copy());
                List<ItemStack> sources = actual.stream().map(ItemStack::copy).toList();
                CraftingInput input = CraftingInput.of(3, 3, actual);
                // Every carrier and gem pair must match and assemble the default machine item
                // regardless of gem damage.
                require(recipe.matches(input, audit.server.overworld()), "AC machine native capability-backed source shape");
                require(ItemStack.matches(recipe.assemble(input), item(MACHINE)), "AC transmutator default output changed");
                NonNullList<ItemStack> remainders = recipe.getRemainingItems(input);
                require(remainders.size() == 9, "AC native remainder cardinality");
                ItemStack expectedGemRemainder = ItemStack.EMPTY;
                // The gem stays with one more point of damage while its damage is below max,
                // otherwise nothing remains; for example, max 10 at damage 9 leaves damage 10, and
                // at damage 10 leaves empty.
                if (gem.getDamageValue() < gem.getMaxDamage()) {
                    expectedGemRemainder = gem.copyWithCount(1);
                    expectedGemRemainder.setDamageValue(gem.getDamageValue() + 1);
                }
                for (int slot = 0; slot < 9; slot++) {
                    // Slot 7 must return an empty vanilla bucket and every slot other than 4 and 7
                    // must be empty.
                    ItemStack expected = slot == 4 ? expectedGemRemainder : slot == 7 ? new ItemStack(Items.BUCKET) : ItemStack.EMPTY;
                    require(ItemStack.matches(remainders.get(slot), expected), "AC actual native remainder differs in slot" + slot);
                }
                unchanged(actual, sources);

                List inputNodes = new ArrayList<>();
                for (ItemStack stack : actual) {
                    inputNodes.add(PackRecipeAudit.one(audit.node(stack), 1L));
                }
                List outputNodes = new ArrayList<>();
                outputNodes.add(PackRecipeAudit.one(MACHINE, 1L));
                for (ItemStack remainder : remainders) {
                    if (!remainder.isEmpty()) {
                        audit.addState(remainder);
                        outputNodes.add(PackRecipeAudit.one(audit.node(remainder), remainder.getCount()));
                    }
                }
                // Branches with the same projected inputs and outputs are added to the graph only once.
                String gemHandling = expectedGemRemainder.isEmpty()
                        ? "source-native-gem-terminal"
                        : "source-native-gem-remainder";
                String projected = inputNodes + " -> " + outputNodes;
                // HashSet.add returns false for a repeated key, so gem states that project to the
                // same input and output node lists add one graph edge only.
                if (projectedBranchKeys.add(projected)) {
                    audit.graph.add(MACHINE + "/" + gemHandling, inputNodes, outputNodes);
                }
                JsonObject row = new JsonObject();
                row.add("actual_fluid_input", encode(audit, fluid));
                row.add("actual_gem_input", encode(audit, gem));
                row.addProperty("actual_max_damage", gem.getMaxDamage());
                row.addProperty("actual_damage", gem.getDamageValue());
                row.addProperty("gem_remainder_present", !expectedGemRemainder.isEmpty());
                row.addProperty("native_remainders_and_unmutated_inputs", true);
                rows.add(row);
            }
        }
        ItemStack plainGem = item(GEM);
        // Negative check: the same grid with a water bucket in the fluid slot must not match.
        List<ItemStack> wrongFluid = grid(plainGem, new ItemStack(Items.WATER_BUCKET));
        require(!recipe.matches(CraftingInput.of(3, 3, wrongFluid), audit.server.overworld()),
                "NonCoralium bucket accepted");

        // The projected branch count is the number of distinct graph edges added, which may be
        // smaller than the row count.
        JsonObject evidence = new JsonObject();
        evidence.addProperty("registry_nonAIR_items_examined", registrySize);
        evidence.addProperty("fluid_hook_owner", "erebus:FluidUtilCapabilityMixin, exact pinned single owner");
        evidence.add("source_derived_accepted_carrier_IDs", new Gson().toJsonTree(accepted));
        evidence.add("native_component_gem_remainder_witnesses", rows);
        evidence.addProperty("deduplicated_projected_branches", projectedBranchKeys.size());
        evidence.addProperty("input_fluid_not_drained_by_predicate", true);
        return evidence;
    }

}
