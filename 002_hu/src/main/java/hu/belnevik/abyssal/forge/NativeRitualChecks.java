/*
 * Runs a fixed set of ritual-matching checks against NativeRitualIngredients and NativeRitualSpec
 * using vanilla items, then writes a pretty-printed JSON report. Each check stores a named
 * boolean; a false result or a thrown exception also adds an error line, so one broken check never
 * stops the rest. The report marks passed only when there are no errors and no false checks. The
 * file is written to qa/abyssal-ritual-runtime.json, relative to the working directory. The
 * checks, errors and permutation count live in static fields that run clears at its start and
 * then adds to.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class NativeRitualChecks {
    private NativeRitualChecks() {}

    /**
     * Insertion-ordered, so the report lists checks in the order they ran.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    /**
     * Counts complete orderings tried by permute; the eight-item check expects 8! = 40320.
     */
    private static int permutations;

    /**
     * A throwing supplier is recorded as false, with the exception text in errors.
     */
    private static void check(String name, Supplier<Boolean> value) {
        try {
            boolean result = value.get();
            checks.put(name, result);
            if (!result) errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
        }
    }

    /**
     * Fails fast on an id missing from the item registry; inside a check, that becomes an error
     * for that check only.
     */
    private static ItemStack item(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown native fixture item " + path);
        }
        return new ItemStack(BuiltInRegistries.ITEM.getValue(id));
    }

    private static NativeRitualIngredients.Requirement exact(String path) {
        return NativeRitualIngredients.exact(item(path));
    }

    /**
     * True when some assignment of offerings to requirements exists, calling assignment with false
     * as its third argument.
     */
    private static boolean matches(List<NativeRitualIngredients.Requirement> expected, ItemStack... actual) {
        return NativeRitualIngredients.assignment(expected, actual, false).isPresent();
    }

    public static void run(MinecraftServer server) {
        checks.clear();
        errors.clear();
        permutations = 0;
        // The first requirement accepts copper or iron and the second only copper; both offering
        // orders must match, so the result cannot depend on which offering is tried first.
        check("overlapping_alternatives_independent_of_order", () -> {
            List<NativeRitualIngredients.Requirement> expected = List.of(
                NativeRitualIngredients.anyOf(List.of(exact("copper_ingot"), exact("iron_ingot"))),
                exact("copper_ingot"));
            return matches(expected, item("copper_ingot"), item("iron_ingot"))
                && matches(expected, item("iron_ingot"), item("copper_ingot"));
        });
        // Two copper requirements against one copper offering must fail, because an offering may
        // fill at most one requirement.
        check("one_item_cannot_satisfy_two_requirements", () ->
            !matches(List.of(exact("copper_ingot"), exact("copper_ingot")), item("copper_ingot"), item("iron_ingot")));
        // Eight distinct items are tried in all 8! orders; permute stops at the first failing
        // order, so the count reaches 40320 only if every order matched.
        check("eight_offering_all_40320_permutations", () -> {
            String[] ids = {"copper_ingot", "iron_ingot", "gold_ingot", "diamond",
                "emerald", "amethyst_shard", "redstone", "quartz"};
            List<NativeRitualIngredients.Requirement> expected = Arrays.stream(ids).map(NativeRitualChecks::exact).toList();
            ItemStack[] actual = Arrays.stream(ids).map(NativeRitualChecks::item).toArray(ItemStack[]::new);
            boolean ok = permute(expected, actual, 0);
            return ok && permutations == 40320;
        });
        // An empty requirement list accepts an empty slot but must reject a real item.
        check("empty_ritual_rejects_extra_offering", () ->
            matches(List.of(), ItemStack.EMPTY) && !matches(List.of(), item("stone")));
        // The null requirement and the empty stacks are skipped. The expected {3, 1} maps copper
        // to offering index 3 and iron to index 1, so the indices refer to the original offering
        // array.
        check("visual_nulls_and_empty_slots_preserve_slot_mapping", () -> {
            List<NativeRitualIngredients.Requirement> expected = Arrays.asList(
                exact("copper_ingot"), null, exact("iron_ingot"));
            int[] assignment = NativeRitualIngredients.assignment(expected,
                new ItemStack[] {ItemStack.EMPTY, item("iron_ingot"), ItemStack.EMPTY, item("copper_ingot")},
                false).orElseThrow();
            return Arrays.equals(assignment, new int[] {3, 1});
        });
        // A 43-item stack must satisfy a single requirement, and the stack must be equal to its
        // earlier copy afterwards.
        check("counts_ignored_while_matching_without_mutation", () -> {
            ItemStack actual = item("copper_ingot");
            actual.setCount(43);
            ItemStack before = actual.copy();
            boolean matched = matches(List.of(exact("copper_ingot")), actual);
            return matched && ItemStack.matches(before, actual);
        });
        // The old ore-dictionary name must accept the vanilla copper ingot and reject iron.
        check("legacy_copper_ore_name_accepts_native_copper", () ->
            NativeRitualIngredients.ore("ingotCopper").matches(item("copper_ingot"), false)
                && !NativeRitualIngredients.ore("ingotCopper").matches(item("iron_ingot"), false));
        // One old ore name must cover both the stone and the deepslate copper ore.
        check("legacy_ore_accepts_native_deepslate_variant", () ->
            NativeRitualIngredients.ore("oreCopper").matches(item("copper_ore"), false)
                && NativeRitualIngredients.ore("oreCopper").matches(item("deepslate_copper_ore"), false));
        // Tag requirements resolve against the loaded item tag: oak log is in, dirt is out.
        check("native_loaded_log_tag", () ->
            NativeRitualIngredients.tag("minecraft:logs").matches(item("oak_log"), false)
                && !NativeRitualIngredients.tag("minecraft:logs").matches(item("dirt"), false));
        check("legacy_alternative_list", () ->
            NativeRitualIngredients.legacy(List.of(item("copper_ingot"), item("iron_ingot")))
                .matches(item("iron_ingot"), false));
        // Required data is story.level = 3; the offering also carries story.extra and owner, and
        // with the third argument true it must still match, so extra keys are tolerated at any
        // depth.
        check("nested_required_nbt_and_additional_data", () -> {
            ItemStack required = item("copper_ingot");
            CompoundTag requiredTag = new CompoundTag();
            CompoundTag story = new CompoundTag();
            story.putInt("level", 3);
            requiredTag.put("story", story);
            required.set(DataComponents.CUSTOM_DATA, CustomData.of(requiredTag));
            ItemStack actual = required.copy();
            CompoundTag actualTag = requiredTag.copy();
            actualTag.getCompound("story").orElseThrow().putString("extra", "kept");
            actualTag.putString("owner", "player");
            actual.set(DataComponents.CUSTOM_DATA, CustomData.of(actualTag));
            return NativeRitualIngredients.exact(required).matches(actual, true);
        });
        // With the data flag true, a missing required key rejects the offering; with false, the
        // same stacks match because data is ignored.
        check("required_nbt_key_cannot_be_missing", () -> {
            ItemStack required = item("copper_ingot");
            CompoundTag requiredTag = new CompoundTag();
            requiredTag.putInt("must_exist", 3);
            required.set(DataComponents.CUSTOM_DATA, CustomData.of(requiredTag));
            ItemStack actual = item("copper_ingot");
            actual.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
            return !NativeRitualIngredients.exact(required).matches(actual, true)
                && NativeRitualIngredients.exact(required).matches(actual, false);
        });
        // The same tag object is reused with level changed from 3 to 2 for the offering, which
        // must then be refused.
        check("wrong_nbt_value_rejected", () -> {
            ItemStack required = item("copper_ingot");
            CompoundTag tag = new CompoundTag();
            tag.putInt("level", 3);
            required.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            ItemStack actual = required.copy();
            tag.putInt("level", 2);
            actual.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return !NativeRitualIngredients.exact(required).matches(actual, true);
        });
        // Damage 7 against 8: plain exact rejects it, while exact with the extra true argument
        // accepts it even with the data flag on.
        check("legacy_damage_wildcard", () -> {
            ItemStack required = item("diamond_sword");
            required.setDamageValue(7);
            ItemStack actual = required.copy();
            actual.setDamageValue(8);
            return !NativeRitualIngredients.exact(required).matches(actual, false)
                && NativeRitualIngredients.exact(required, true).matches(actual, true);
        });
        // The spec must match only in the nether with 4 as the tier argument; the overworld with 4
        // and the nether with 1 or 5 all return empty.
        check("dimension_and_book_tier_gate", () -> {
            NativeRitualSpec gated = new NativeRitualSpec(Identifier.fromNamespaceAndPath("abyssalcraft", "qa_matching"),
                2, Optional.of(Level.NETHER), 100.0F, List.of(exact("copper_ingot")), Optional.empty(), false, false, false);
            ItemStack[] stacks = new ItemStack[] {item("copper_ingot")};
            return gated.match(Level.OVERWORLD, 4, stacks, ItemStack.EMPTY).isEmpty()
                && gated.match(Level.NETHER, 1, stacks, ItemStack.EMPTY).isEmpty()
                && gated.match(Level.NETHER, 5, stacks, ItemStack.EMPTY).isEmpty()
                && gated.match(Level.NETHER, 4, stacks, ItemStack.EMPTY).isPresent();
        });
        // An exact stone sacrifice matches stone and refuses dirt or an empty altar slot.
        check("specific_altar_sacrifice_gate", () -> {
            NativeRitualSpec sacrifice = new NativeRitualSpec(Identifier.fromNamespaceAndPath("abyssalcraft", "qa_sacrifice"),
                0, Optional.empty(), 0.0F, List.of(), Optional.of(exact("stone")), false, false, false);
            return sacrifice.match(Level.OVERWORLD, 0, new ItemStack[0], item("stone")).isPresent()
                && sacrifice.match(Level.OVERWORLD, 0, new ItemStack[0], item("dirt")).isEmpty()
                && sacrifice.match(Level.OVERWORLD, 0, new ItemStack[0], ItemStack.EMPTY).isEmpty();
        });
        // With no sacrifice requirement but the seventh argument true, any non-empty sacrifice
        // matches and an empty one is refused.
        check("dynamic_altar_sacrifice_requires_item", () -> {
            NativeRitualSpec sacrifice = new NativeRitualSpec(Identifier.fromNamespaceAndPath("abyssalcraft", "qa_any_sacrifice"),
                0, Optional.empty(), 0.0F, List.of(), Optional.empty(), true, false, false);
            return sacrifice.match(Level.OVERWORLD, 0, new ItemStack[0], item("dirt")).isPresent()
                && sacrifice.match(Level.OVERWORLD, 0, new ItemStack[0], ItemStack.EMPTY).isEmpty();
        });

        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checked_at", Instant.now().toString());
        report.put("checks", checks);
        report.put("errors", errors);
        // Checks for false values as well as errors, so a false check without an error line would
        // still fail the run.
        report.put("passed", errors.isEmpty() && !checks.containsValue(false));
        report.put("permutation_cases", permutations);
        report.put("native_altar_effects_implemented", false);
        report.put("full_abyssalcraft_port_complete", false);
        try {
            // Files.writeString does not create the qa directory; if it is missing, the IO failure
            // is rethrown unchecked.
            Files.writeString(Path.of("qa/abyssal-ritual-runtime.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Swaps each element from index onward into position index, recurses, then swaps back, so the
     * array is restored after each branch. Only a full ordering counts and is matched; eight items
     * give 8 * 7 * ... * 1 = 40320 leaves unless a failure cuts the search short.
     */
    private static boolean permute(List<NativeRitualIngredients.Requirement> expected,
                                   ItemStack[] actual, int index) {
        if (index == actual.length) {
            permutations++;
            return NativeRitualIngredients.assignment(expected, actual, false).isPresent();
        }
        for (int i = index; i < actual.length; i++) {
            ItemStack tmp = actual[index];
            actual[index] = actual[i];
            actual[i] = tmp;
            boolean ok = permute(expected, actual, index + 1);
            tmp = actual[index];
            actual[index] = actual[i];
            actual[i] = tmp;
            if (!ok) return false;
        }
        return true;
    }
}
