/*
 * Checks that the native ritual registry holds exactly the expected nine definitions and that
 * seven of them match both hard-coded expectations and the production RULES JSON. For those seven
 * it turns each ritual into edges in the audit's economy graph. bind is the entry point: it builds
 * one shared list of candidate stacks, tests every offering and sacrifice requirement against an
 * exact matcher over that list, and encodes each ritual as a sealed JSON row. It then adds the
 * gateway-frame edges, stores hashes in the audit's fingerprints and returns a Binding that later
 * re-checks the registry and rules. All results go into the shared PackRecipeAudit: its graph,
 * graph values, registries, dataFingerprints, notes and tracked states.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import dev.torretec.forgeweave.drying.DryingRackModule;

import hu.belnevik.abyssal.forge.NativeEnergyBankBlock;
import hu.belnevik.abyssal.forge.NativeEnergyBlockItem;
import hu.belnevik.abyssal.forge.NativeEnergyProgression;
import hu.belnevik.abyssal.forge.NativeEnergyRules;
import hu.belnevik.abyssal.forge.NativeEnergyTier;
import hu.belnevik.abyssal.forge.NativeOriginalRituals;
import hu.belnevik.abyssal.forge.NativePotentialEnergy;
import hu.belnevik.abyssal.forge.NativeRitualDefinition;
import hu.belnevik.abyssal.forge.NativeRitualIngredients;
import hu.belnevik.abyssal.forge.NativeRitualRegistry;
import hu.belnevik.abyssal.forge.NativeRitualSpec;
import hu.belnevik.abyssal.forge.NativeWasteland;
import hu.belnevik.abyssal.forge.NativeWastelandFrame;
import hu.belnevik.abyssal.forge.NativeWastelandKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Reviewed accounting for the actual seven native Abyssal rituals. */
final class AbyssalEconomy {
    /**
     * Graph node for potential energy; bind gives it value zero and a no-input edge that produces
     * one unit.
     */
    static final String PE_NODE = "energy/abyssalcraft:potential_energy";
    private static final String NS = "abyssalcraft:";
    /**
     * Offering list shared by the four tier-upgrade rituals; the repeated entries matter, because
     * validateRule compares offerings as sorted lists, so each count must match.
     */
    private static final List<String> UPGRADE = List.of(
        NS + "shadowshard", NS + "shadowshard", "minecraft:cobblestone", "minecraft:cobblestone",
        NS + "coralium", NS + "coralium", NS + "cobblestone", NS + "cobblestone");

    /**
     * tier is an index into NativeEnergyTier.values() for the result's block state, or -1 for no
     * tier; inherit means the result must carry the sacrifice's PotEnergy custom data.
     */
    private record Expected(String sacrifice, String result, int energy, int tier,
        List<String> offerings, boolean inherit) {
    }

    /**
     * Keyed by ritual id, with exactly seven entries, and ruleRows must have the same key set.
     * Map.of iteration order is unspecified, so bind sorts ids itself wherever order reaches
     * output.
     */
    private static final Map<String, Expected> EXPECTED = Map.of(
        NS + "transmutation_gem", new Expected(NS + "cpearl", NS + "transmutationgem", 300, -1,
            List.of("minecraft:diamond", "minecraft:diamond", "minecraft:blaze_powder",
                "minecraft:blaze_powder", "minecraft:blaze_powder", "minecraft:blaze_powder",
                "minecraft:ender_pearl", "minecraft:ender_pearl"), false),
        NS + "epowupgrade", new Expected(NS + "energypedestal", NS + "tieredenergypedestal", 400, 0, UPGRADE, true),
        NS + "ecolowupgrade", new Expected(NS + "energycollector", NS + "tieredenergycollector", 400, 0, UPGRADE, true),
        NS + "erowupgrade", new Expected(NS + "energyrelay", NS + "tieredenergyrelay", 400, 0, UPGRADE, true),
        NS + "econowupgrade", new Expected(NS + "energycontainer", NS + "tieredenergycontainer", 400, 0, UPGRADE, true),
        NS + "energycontainer", new Expected(NS + "energypedestal", NS + "energycontainer", 100, -1, List.of(
            NS + "energycollector", NS + "energycollector", NS + "energycollector", NS + "energycollector",
            NS + "shadowshard", NS + "shadowshard", NS + "shadowshard", NS + "shadowshard"), true),
        NS + "oblivion_catalyst", new Expected("minecraft:ender_eye", NS + "oc", 5000, -1, List.of(
            "minecraft:redstone", NS + "oblivionshard", "minecraft:redstone", NS + "oblivionshard",
            "minecraft:redstone", NS + "oblivionshard", "minecraft:redstone", NS + "oblivionshard"), false));

    /** Live check that the bound ritual registry, its results and the production rules are unchanged. */
    static final class Binding implements BooleanSupplier {
        /**
         * Snapshot in registry iteration order; unchanged compares entries by reference and
         * position, not by equality.
         */
        private final List<NativeRitualDefinition> definitions;
        /**
         * Result stacks as returned when bound, parallel to definitions by index.
         */
        private final List<ItemStack> results;
        /**
         * Hash of rules() taken in bind; the same value is stored as the production-rules
         * fingerprint.
         */
        private final String rulesSeal;

        /**
         * Only bind constructs this, after every check has passed.
         */
        private Binding(List<NativeRitualDefinition> definitions, String rulesSeal) {
            this.definitions = List.copyOf(definitions);
            this.results = definitions.stream().map(NativeRitualDefinition::result).toList();
            this.rulesSeal = rulesSeal;
        }

        /**
         * False if the registry size changed, the rules hash differs, any definition is no longer
         * the identical object at the same position, an id lookup no longer returns that object,
         * or a result no longer matches the stored one.
         */
        boolean unchanged() {
            try {
                Collection<NativeRitualDefinition> current = NativeRitualRegistry.all();
                if (current.size() != definitions.size()
                    || !rulesSeal.equals(PackRecipeAudit.jsonHash(rules()))) {
                    return false;
                }
                // i walks definitions in step with the live collection, so a reordered registry
                // counts as changed even when it holds the same objects.
                int i = 0;
                for (NativeRitualDefinition actual : current) {
                    NativeRitualDefinition original = definitions.get(i);
                    if (actual != original
                        || NativeRitualRegistry.get(original.spec().id()) != original
                        || !ItemStack.matches(results.get(i), actual.result())) {
                        return false;
                    }
                    i++;
                }
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Lets a Binding be handed to code that takes a BooleanSupplier; each call runs the full
         * check again.
         */
        @Override public boolean getAsBoolean() {
            return unchanged();
        }
    }

    /**
     * Adds one graph edge named source, with each non-empty stack registered as an audit state and
     * turned into a term of its own count. For example inputs [2 diamonds, empty] give a single
     * input term of count 2, and empty output lists give an edge with no outputs.
     */
    static void itemEdge(PackRecipeAudit audit, String source, List<ItemStack> inputs,
        List<ItemStack> outputs) {
        ArrayList<EconomyGraph.Term> in = new ArrayList<>();
        ArrayList<EconomyGraph.Term> out = new ArrayList<>();
        for (ItemStack s : inputs) {
            if (!s.isEmpty()) {
                audit.addState(s);
                in.add(PackRecipeAudit.one(audit.node(s), s.getCount()));
            }
        }
        for (ItemStack s : outputs) {
            if (!s.isEmpty()) {
                audit.addState(s);
                out.add(PackRecipeAudit.one(audit.node(s), s.getCount()));
            }
        }
        audit.graph.add(source, in, out);
    }

    /**
     * Order matters: observeDryingConfig runs first, so its report is written even when a later
     * check throws, and gatewayFrames runs last, after the ritual edges and fingerprints.
     */
    static Binding bind(PackRecipeAudit audit) {
        observeDryingConfig(audit);
        if (Boolean.getBoolean("hexxit26.abyssal.energy.qa")) {
            throw new IllegalStateException(
                "Legacy Abyssal QA definitions are outside the reviewed nine-definition certificate");
        }
        // One snapshot is used for every check below and is kept in the returned Binding.
        List<NativeRitualDefinition> definitions = List.copyOf(NativeRitualRegistry.all());
        TreeSet<String> ids = new TreeSet<>();
        for (NativeRitualDefinition d : definitions) {
            // TreeSet.add returns false on a repeat, so two definitions sharing an id stop binding
            // here.
            if (!ids.add(d.spec().id().toString())) {
                throw new IllegalStateException("Duplicate native ritual ID");
            }
        }
        TreeSet<String> fullIds = new TreeSet<>(EXPECTED.keySet());
        fullIds.addAll(AbyssalAddedRituals.IDS);
        // With duplicates already ruled out, size 9 means the ids are exactly the seven EXPECTED
        // keys plus AbyssalAddedRituals.IDS.
        require(ids.equals(fullIds) && definitions.size() == 9,
            "Expected actual seven plus two reviewed native rituals; got " + ids);
        // Hashed once, so the Binding and the fingerprint hold the same seal.
        JsonObject rules = rules();
        String rulesSeal = PackRecipeAudit.jsonHash(rules);
        Map<String, JsonObject> ruleRows = ruleRows();
        require(ruleRows.keySet().equals(EXPECTED.keySet()),
            "Production RULES do not describe the exact seven definitions");
        // Built once and shared by every domain call, so every requirement is tested against the
        // same candidate set.
        List<ItemStack> candidates = candidates(audit);
        JsonArray actualSeal = new JsonArray();
        // Only the seven EXPECTED rituals are handled here, sorted by id so that actualSeal, and
        // so its hash, do not depend on registry order.
        for (NativeRitualDefinition definition : definitions.stream()
            .filter(d -> EXPECTED.containsKey(d.spec().id().toString()))
            .sorted(Comparator.comparing(d -> d.spec().id().toString())).toList()) {
            String id = definition.spec().id().toString();
            Expected expected = EXPECTED.get(id);
            JsonObject rule = ruleRows.get(id);
            validateRule(id, rule, expected);
            NativeRitualSpec spec = definition.spec();
            // The spec must use book type 0, name no dimension, need exactly the expected energy,
            // list 8 offerings, have a sacrifice, and have every altar-item and NBT-sensitivity
            // flag off.
            require(spec.bookType() == 0 && spec.dimension().isEmpty()
                && spec.energy() == expected.energy && spec.offerings().size() == 8
                && spec.sacrifice().isPresent()
                && !spec.requiresAnyAltarItem() && !spec.nbtSensitive() && !spec.sacrificeNbtSensitive(),
                "Unreviewed native spec " + id);
            // unlocked().test(null) must return true; the row below records this as
            // unlocked_null_probe.
            require(definition.summon().isEmpty() && definition.completionLightning()
                    && definition.unlocked().test(null)
                    && definition.inheritedTags().equals(expected.inherit ? List.of("PotEnergy") : List.of()),
                "Unreviewed completion/inheritance/unlock contract " + id);
            // For the tier-upgrade rituals tier is 0, so the expected result gets the DIMENSION
            // block state set to NativeEnergyTier.values()[0]; other rituals expect the plain
            // item.
            ItemStack expectedResult = item(expected.result);
            if (expected.tier >= 0) {
                expectedResult.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(
                    NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.values()[expected.tier]));
            }
            // The count is checked separately so the result must be exactly one item.
            require(ItemStack.matches(expectedResult, definition.result()) && definition.result().getCount() == 1,
                "Unreviewed native result components/count " + id);
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("book_type", spec.bookType());
            row.addProperty("energy", spec.energy());
            // Always null, because the require above proved the spec's dimension empty.
            row.add("dimension", JsonNull.INSTANCE);
            row.addProperty("requires_any_altar_item", spec.requiresAnyAltarItem());
            row.addProperty("offering_nbt_sensitive", spec.nbtSensitive());
            row.addProperty("sacrifice_nbt_sensitive", spec.sacrificeNbtSensitive());
            row.addProperty("completion_lightning", definition.completionLightning());
            row.addProperty("unlocked_predicate_class", stableClass(definition.unlocked()));
            row.addProperty("unlocked_null_probe", true);
            row.add("inherited_tags", strings(definition.inheritedTags()));
            row.add("result", encode(audit, definition.result()));
            JsonArray domains = new JsonArray();
            ArrayList<EconomyGraph.Term> in = new ArrayList<>();
            ArrayList<EconomyGraph.Term> returns = new ArrayList<>();
            // Prototypes come from the rule's offerings in the rule's order and are paired with
            // the spec's offering at the same index; validateRule only proved the two lists equal
            // as sorted lists.
            for (int i = 0; i < 8; i++) {
                ItemStack prototype = item(rule.getAsJsonArray("offerings").get(i).getAsString());
                Domain domain = domain(audit, spec.offerings().get(i), prototype, candidates, false,
                    id + "/offering/" + i);
                in.add(domain.input);
                // Remainders are collected only for slots where some accepted candidate has a
                // crafting remainder.
                if (domain.remainder != null) returns.add(domain.remainder);
                domains.add(domain.seal);
            }
            // The sacrifice prototype comes from EXPECTED rather than the rule; validateRule has
            // already proved the two equal.
            Domain central = domain(audit, spec.sacrifice().orElseThrow(), item(expected.sacrifice),
                candidates, false, id + "/sacrifice");
            row.add("offering_domains", domains);
            row.add("sacrifice_domain", central.seal);
            JsonArray variants = new JsonArray();
            // Each accepted sacrifice variant is run through createResult. The sacrifice must come
            // back unmodified, and the output must equal the expected result, plus the sacrifice's
            // PotEnergy when the ritual inherits. For example a tiered upgrade whose sacrifice
            // carries PotEnergy 42.5 must yield the tier-0 item with custom data PotEnergy 42.5.
            for (ItemStack sacrifice : central.accepted) {
                ItemStack before = sacrifice.copy();
                ItemStack output = definition.createResult(sacrifice);
                ItemStack want = expectedResult.copy();
                CompoundTag source = data(sacrifice);
                if (expected.inherit && source.contains("PotEnergy")) {
                    // data returns a copy, so the tag only reaches want through the set call
                    // below.
                    CompoundTag tag = data(want);
                    tag.put("PotEnergy", source.get("PotEnergy").copy());
                    want.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                }
                require(ItemStack.matches(sacrifice, before) && ItemStack.matches(want, output),
                    "Unreviewed createResult component behavior " + id);
                // Each output variant becomes a tracked state so that later nodes can refer to it.
                audit.addState(output);
                variants.add(encode(audit, output));
            }
            row.add("actual_result_variants", variants);
            actualSeal.add(row);
            // The start edge consumes the offerings and returns only their remainders, with no
            // sacrifice and no result. The success edge adds the sacrifice to the inputs and one
            // expected result to the outputs.
            audit.graph.add(id + "/native_start", in, returns);
            ArrayList<EconomyGraph.Term> successIn = new ArrayList<>(in);
            successIn.add(central.input);
            ArrayList<EconomyGraph.Term> successOut = new ArrayList<>(returns);
            successOut.add(PackRecipeAudit.one(audit.node(expectedResult), 1));
            audit.graph.add(id + "/native_success", successIn, successOut);
        }
        // The remaining two definitions are handled there, with the same actualSeal passed in
        // before it is hashed below.
        AbyssalAddedRituals.bind(audit, definitions, actualSeal);
        // Ritual source books are not consumed; PE is valued at zero and freely renewable.
        audit.graph.values.put(PE_NODE, 0L);
        // No inputs and one PE out, so PE is always available at zero cost in the graph.
        audit.graph.add("abyssalcraft:renewable_pe_zero", List.of(), List.of(PackRecipeAudit.one(PE_NODE, 1)));
        // Records the full registry count, nine after the check above.
        audit.registries.put("abyssalcraft_native_rituals", definitions.size());
        audit.dataFingerprints.put("abyssalcraft_production_rules", rulesSeal);
        audit.dataFingerprints.put("abyssalcraft_native_ritual_definitions", PackRecipeAudit.jsonHash(actualSeal));
        audit.notes.add("Abyssal actual seven plus two external production rituals; native start and success conservation edges; source books unchanged, PE potential zero; component-bearing credit remains rejected while latent base-item nodes are constrained.");
        audit.notes.add("Abyssal requirement coverage: every registered plain item, tracked component states, item damage witnesses, all energy-block tiers and PE/foreign-component witnesses. Reviewed pinned exact matcher ignores other foreign components; no generic opaque-lambda serializer support.");
        gatewayFrames(audit);
        return new Binding(definitions, rulesSeal);
    }

    /**
     * input and remainder are terms of count 1 over sorted node alternatives; remainder is null
     * when no accepted candidate leaves one; accepted holds count-1 copies.
     */
    private record Domain(EconomyGraph.Term input, EconomyGraph.Term remainder, JsonObject seal,
        List<ItemStack> accepted) {
    }

    /**
     * Every candidate must get the same answer from the native requirement and from
     * NativeRitualIngredients.exact(expected), so the first disagreement throws. The matching
     * candidates form a one-of-these input term. All callers in this class pass sensitive as
     * false.
     */
    private static Domain domain(PackRecipeAudit audit, NativeRitualIngredients.Requirement actual,
        ItemStack expected, List<ItemStack> candidates, boolean sensitive, String label) {
        NativeRitualIngredients.Requirement matcher = NativeRitualIngredients.exact(expected);
        TreeSet<String> choices = new TreeSet<>();
        TreeSet<String> remainderChoices = new TreeSet<>();
        ArrayList<ItemStack> accepted = new ArrayList<>();
        JsonArray records = new JsonArray();
        for (ItemStack candidate : candidates) {
            boolean match = actual.matches(candidate, sensitive);
            require(match == matcher.matches(candidate, sensitive),
                "Native requirement domain differs from reviewed exact matcher " + label
                    + " / " + PackRecipeAudit.id(candidate.getItem()));
            if (!match) continue;
            audit.addState(candidate);
            choices.add(audit.node(candidate));
            accepted.add(candidate.copy());
            JsonObject record = new JsonObject();
            record.add("stack", encode(audit, candidate));
            // A null template is treated as no remainder. Remainders are forced to count 1 to
            // match the one-item input term.
            ItemStackTemplate template = candidate.getCraftingRemainder();
            ItemStack remainder = template == null ? ItemStack.EMPTY : template.create();
            if (!remainder.isEmpty()) {
                remainder = remainder.copyWithCount(1);
                audit.addState(remainder);
                remainderChoices.add(audit.node(remainder));
                record.add("pedestal_remainder", encode(audit, remainder));
            } else {
                record.add("pedestal_remainder", JsonNull.INSTANCE);
            }
            records.add(record);
        }
        // A requirement that accepts no candidate stops binding instead of producing an edge with
        // no way to satisfy it.
        require(!choices.isEmpty(), "Empty native requirement domain " + label);
        JsonObject seal = new JsonObject();
        seal.addProperty("requirement_class", stableClass(actual));
        seal.add("accepted_stacks_and_native_remainders", records);
        seal.addProperty("reviewed_matcher",
            "item identity, exact damage, effective energy tier; other components ignored when insensitive");
        // Node names come out of TreeSets, so the term order is sorted and does not depend on
        // candidate order.
        return new Domain(new EconomyGraph.Term(List.copyOf(choices), 1),
            remainderChoices.isEmpty() ? null : new EconomyGraph.Term(List.copyOf(remainderChoices), 1),
            seal, List.copyOf(accepted));
    }

    /**
     * Builds one count-1 stack for every distinct encoding, ordered by encoded string. Every item
     * gets a plain stack and a foreign-data stack. Damageable items also get damage 1, max-1 and
     * max, for example 1, 249 and 250 when max damage is 250; repeated damage values collapse to
     * one entry. Energy block items get, for each tier, a tier-only stack, one with PotEnergy and
     * one with foreign data.
     */
    private static List<ItemStack> candidates(PackRecipeAudit audit) {
        TreeMap<String, ItemStack> candidates = new TreeMap<>();
        for (Item type : BuiltInRegistries.ITEM) {
            ItemStack plain = new ItemStack(type);
            // Skips items whose default stack is empty.
            if (plain.isEmpty()) continue;
            candidate(audit, candidates, plain);
            candidate(audit, candidates, foreign(plain.copy()));
            if (plain.isDamageableItem()) {
                for (int damage : new int[] {1, Math.max(0, plain.getMaxDamage() - 1), plain.getMaxDamage()}) {
                    ItemStack damaged = plain.copy();
                    damaged.setDamageValue(damage);
                    candidate(audit, candidates, damaged);
                }
            }
            if (type instanceof NativeEnergyBlockItem energy) {
                for (NativeEnergyTier tier : NativeEnergyTier.values()) {
                    ItemStack variant = plain.copy();
                    variant.set(DataComponents.BLOCK_STATE,
                        BlockItemStateProperties.EMPTY.with(NativeEnergyBankBlock.DIMENSION, tier));
                    candidate(audit, candidates, variant);
                    // Sets PotEnergy on variant in place. The earlier entry is not affected
                    // because candidate stores a copy.
                    NativePotentialEnergy.set(variant, 42.5F);
                    candidate(audit, candidates, variant);
                    candidate(audit, candidates, foreign(variant.copy()));
                }
            }
        }
        // Component states the audit already tracks are added too, so each domain also covers
        // stacks seen elsewhere in the audit.
        for (ItemStack stack : List.copyOf(audit.componentStates)) candidate(audit, candidates, stack);
        return List.copyOf(candidates.values());
    }

    /**
     * The count is normalized to 1 before encoding, so stack size never makes a new key. A later
     * stack with the same encoding replaces the earlier one.
     */
    private static void candidate(PackRecipeAudit audit, Map<String, ItemStack> out, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemStack one = stack.copyWithCount(1);
        out.put(PackRecipeAudit.canonical(encode(audit, one)).toString(), one);
    }

    /**
     * Mutates and returns the stack it is given, which is why callers pass copies. It adds a
     * marker tag, a PotEnergy value and a custom name.
     */
    private static ItemStack foreign(ItemStack stack) {
        CompoundTag tag = data(stack);
        tag.putString("abyssal_economy_foreign", "not_inherited");
        tag.putFloat("PotEnergy", 42.5F);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Abyssal economy domain witness"));
        return stack;
    }

    /**
     * Throws if the id is not in the item registry, so a missing material stops binding.
     */
    private static ItemStack item(String id) {
        Identifier key = Identifier.parse(id);
        require(BuiltInRegistries.ITEM.containsKey(key), "Missing native material " + id);
        return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }

    /**
     * Uses the audit's ops, and getOrThrow turns any encoding error into an exception.
     */
    private static JsonElement encode(PackRecipeAudit audit, ItemStack stack) {
        return ItemStack.CODEC.encodeStart(audit.ops, stack).getOrThrow();
    }

    /**
     * Returns a copy of the custom data tag, or an empty one, so callers must set it back to
     * change the stack.
     */
    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Keeps class names stable across runs. Everything from the first slash is dropped, and lambda
     * classes are cut back to their owner plus "$$Lambda", so "pkg.Owner$$Lambda$12/456" becomes
     * "pkg.Owner$$Lambda".
     */
    private static String stableClass(Object object) {
        String name = object.getClass().getName().split("/", 2)[0];
        int lambda = name.indexOf("$$Lambda");
        return lambda < 0 ? name : name.substring(0, lambda) + "$$Lambda";
    }

    private static JsonArray strings(Collection<String> values) {
        JsonArray result = new JsonArray();
        values.forEach(result::add);
        return result;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Deep copies keep the hashed tree separate from the live RULES objects. The gateway row is
     * built from EXPECTED, so changing that entry also changes the seal.
     */
    private static JsonObject rules() {
        JsonObject root = new JsonObject();
        root.add("original_first_ritual", NativeOriginalRituals.RULES.deepCopy());
        root.add("energy_progression", NativeEnergyProgression.RULES.deepCopy());
        root.add("gateway_ritual", gatewayRule());
        JsonArray books = new JsonArray();
        for (NativeEnergyRules.Book book : NativeEnergyRules.BOOKS) {
            JsonObject row = new JsonObject();
            row.addProperty("id", book.id());
            row.addProperty("type", book.type());
            row.addProperty("capacity", book.capacity());
            books.add(row);
        }
        root.add("actual_book_rules", books);
        root.addProperty("bank_capacity", NativeEnergyRules.BANK_CAPACITY);
        root.addProperty("transfer_per_tick", NativeEnergyRules.TRANSFER_PER_TICK);
        return root;
    }

    /**
     * Rows are the live RULES objects, not copies, and callers only read them. Any repeated id
     * throws, so the key set is exact.
     */
    private static Map<String, JsonObject> ruleRows() {
        TreeMap<String, JsonObject> rows = new TreeMap<>();
        JsonObject first = NativeOriginalRituals.RULES;
        rows.put(first.get("id").getAsString(), first);
        for (JsonElement entry : NativeEnergyProgression.RULES.getAsJsonArray("rituals")) {
            JsonObject rule = entry.getAsJsonObject();
            require(rows.put(rule.get("id").getAsString(), rule) == null,
                "Duplicate ritual RULES row");
        }
        JsonObject gateway = gatewayRule();
        require(rows.put(gateway.get("id").getAsString(), gateway) == null,
            "Duplicate gateway RULES row");
        return rows;
    }

    /**
     * Compares energy as a float against the int expectation, and offerings as sorted lists so
     * order may differ but counts may not. Inheritance tags and result tier are checked only for
     * inheriting rituals; tier -1 requires a JSON null.
     */
    private static void validateRule(String id, JsonObject rule, Expected expected) {
        require(rule.get("id").getAsString().equals(id)
                && rule.get("sacrifice").getAsString().equals(expected.sacrifice)
                && rule.get("result").getAsString().equals(expected.result)
                && rule.get("book_type").getAsInt() == 0
                && rule.get("energy").getAsFloat() == expected.energy,
            "Unreviewed production rule " + id);
        ArrayList<String> actual = new ArrayList<>();
        for (JsonElement entry : rule.getAsJsonArray("offerings")) actual.add(entry.getAsString());
        ArrayList<String> wanted = new ArrayList<>(expected.offerings);
        Collections.sort(actual);
        Collections.sort(wanted);
        require(actual.equals(wanted), "Unreviewed production rule ingredients " + id);
        if (expected.inherit) {
            require(rule.getAsJsonArray("inherited_tags").size() == 1
                    && rule.getAsJsonArray("inherited_tags").get(0).getAsString().equals("PotEnergy"),
                "Unreviewed inheritance RULES " + id);
            JsonElement tier = rule.get("result_tier");
            require(expected.tier < 0 ? tier.isJsonNull() : !tier.isJsonNull() && tier.getAsInt() == expected.tier,
                "Unreviewed result-tier RULES " + id);
        }
    }

    /**
     * Built entirely from the oblivion_catalyst entry in EXPECTED, so its row always matches that
     * entry in validateRule.
     */
    private static JsonObject gatewayRule() {
        Expected expected = EXPECTED.get(NS + "oblivion_catalyst");
        JsonObject rule = new JsonObject();
        rule.addProperty("id", NS + "oblivion_catalyst");
        rule.addProperty("sacrifice", expected.sacrifice);
        rule.addProperty("result", expected.result);
        rule.addProperty("book_type", 0);
        rule.addProperty("energy", expected.energy);
        rule.add("offerings", strings(expected.offerings));
        return rule;
    }

    /**
     * Checks the frame block, key item and key dimensions, then plans a 2 by 3 frame at the origin
     * for both axes, with and without landing. Each plan must be stone plus 6 portal blocks and
     * nothing else: 14 stones when the key is used, 30 when landing.
     */
    private static void gatewayFrames(PackRecipeAudit audit) {
        Block stone = NativeWasteland.STONE.get(), portal = NativeWasteland.PORTAL.get();
        ItemStack key = new ItemStack(NativeWasteland.KEY.get());
        require(BuiltInRegistries.BLOCK.getKey(stone).toString().equals(NS + "abystone")
                && PackRecipeAudit.id(key.getItem()).equals(NS + "gatewaykey"),
            "Changed gateway frame material/key");
        require(NativeWastelandKey.allowed(Level.OVERWORLD)
                && NativeWastelandKey.allowed(NativeWasteland.DIMENSION)
                && !NativeWastelandKey.allowed(Level.NETHER),
            "Changed reusable key dimensions");
        audit.addState(key);
        String keyNode = audit.node(key);
        JsonObject ledger = new JsonObject();
        ledger.addProperty("key", PackRecipeAudit.id(key.getItem()));
        ledger.addProperty("key_consumed_on_use", false);
        ledger.addProperty("placement_item_or_PE_consumption", false);
        for (Direction.Axis axis : List.of(Direction.Axis.X, Direction.Axis.Z)) {
            for (boolean landing : List.of(false, true)) {
                NativeWastelandFrame frame = new NativeWastelandFrame(BlockPos.ZERO, axis, 2, 3);
                Map<BlockPos, BlockState> plan = frame.plan(landing);
                long count = plan.values().stream().filter(v -> v.is(stone)).count();
                long interior = plan.values().stream().filter(v -> v.is(portal)).count();
                // plan.size() equal to the two counts together proves no third block type is
                // present.
                require(count == (landing ? 30 : 14) && interior == 6
                        && plan.size() == count + interior, "Changed native gateway plan");
                TreeMap<String, Long> amounts = new TreeMap<>();
                for (BlockState state : plan.values()) {
                    amounts.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 1L, Long::sum);
                }
                ArrayList<EconomyGraph.Term> outputs = new ArrayList<>();
                // The key is both consumed and returned on the key-use edge, so the edge leaves
                // the key count unchanged.
                if (!landing) outputs.add(PackRecipeAudit.one(keyNode, 1));
                JsonObject row = new JsonObject();
                row.addProperty("stone_count", count);
                row.addProperty("portal_count", interior);
                JsonObject nodes = new JsonObject();
                for (Map.Entry<String, Long> e : amounts.entrySet()) {
                    String node = AbyssalBlockEconomy.world(e.getKey());
                    // putIfAbsent keeps any value already set for that world node.
                    audit.graph.values.putIfAbsent(node, 1_000_000L);
                    outputs.add(PackRecipeAudit.one(node, e.getValue()));
                    nodes.addProperty(node, e.getValue());
                }
                row.add("generated_world_nodes", nodes);
                ledger.add(axis.name() + "/" + (landing ? "destination" : "key_use"), row);
                audit.graph.add("abyssal/gateway-frame/" + axis.name() + "/"
                        + (landing ? "destination" : "key_use"),
                    landing ? List.of() : List.of(PackRecipeAudit.one(keyNode, 1)), outputs);
            }
        }
        audit.dataFingerprints.put("abyssal/gateway_frame_generation", PackRecipeAudit.jsonHash(ledger));
        // Two axes times two modes gives the four edges added above.
        audit.registries.put("abyssal_gateway_frame_generation_variants", 4);
        audit.notes.add("Reusable GatewayKey:14 native frame stones; destination30. Generated worldblock nodes are renewable and connect to actual block loot and all existing material/shield/credit paths. Source-key reuse and destination regeneration are conservative renewable edges.");
    }

    /** When lootbags.discovery.observe is set, writes a report of the effective drying-rack server config to qa/. */
    private static void observeDryingConfig(PackRecipeAudit audit) {
        // Without the system property this returns at once and writes nothing.
        if (!Boolean.getBoolean("lootbags.discovery.observe")) return;
        try {
            net.minecraftforge.common.ForgeConfigSpec spec = DryingRackModule.SPEC;
            // Matches only the forgeweave SERVER config whose spec is this exact object, not just
            // an equal one.
            Optional<net.minecraftforge.fml.config.ModConfig> config =
                net.minecraftforge.fml.config.ConfigTracker.fileMap().values().stream()
                    .filter(c -> c.getModId().equals("forgeweave")
                        && c.getType() == net.minecraftforge.fml.config.ModConfig.Type.SERVER
                        && c.getSpec() == spec)
                    .findFirst();
            java.util.LinkedHashMap<String, Object> report = new java.util.LinkedHashMap<>();
            report.put("schema", "lootbags.drying-effective-server-config-observation/1");
            report.put("point", "ServerStarted/LootCatalog.rebuild/AbyssalEconomy.bind");
            report.put("server_thread", audit.server.isSameThread());
            report.put("spec_loaded", spec.isLoaded());
            report.put("value", DryingRackModule.LEATHER.get());
            report.put("registered_SERVER_config_found", config.isPresent());
            if (config.isPresent()) {
                net.minecraftforge.fml.config.ModConfig modConfig = config.get();
                java.nio.file.Path path = modConfig.getFullPath().toAbsolutePath().normalize();
                report.put("resolved_path", path.toString());
                report.put("config_data_present", modConfig.getConfigData() != null);
                // The config's value is read only when config data exists, and is null otherwise.
                report.put("loaded_config_value", modConfig.getConfigData() == null ? null
                    : modConfig.getConfigData().get("addLeatherDryingRecipe"));
                report.put("file_exists", java.nio.file.Files.isRegularFile(path));
                // The file hash is written only when the path is a regular file.
                if (java.nio.file.Files.isRegularFile(path)) {
                    report.put("file_sha256", java.util.HexFormat.of().formatHex(java.security.MessageDigest
                        .getInstance("SHA-256")
                        .digest(java.nio.file.Files.readAllBytes(path))));
                }
            }
            // Relative to the working directory; an existing report is overwritten.
            java.nio.file.Files.createDirectories(java.nio.file.Path.of("qa"));
            java.nio.file.Files.writeString(java.nio.file.Path.of("qa/lootbags-drying-effective-config.json"),
                new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception e) {
            throw new IllegalStateException("Read-only effective DR config observation failed", e);
        }
    }

    /**
     * Static members only; no instances.
     */
    private AbyssalEconomy() {
    }
}
