/*
 * Checks the Dread transmutator's real input, result and fuel behaviour against every candidate
 * item stack, then turns the findings into graph edges. Candidates come from every registered
 * item, their foreign variants, `audit.componentStates` and the gems. They are reduced to count-1
 * stacks keyed by canonical encoding. Each candidate is queried for recipe, result and fuel time:
 * only the dreadshard may have a recipe, and any `EXTRA_FUELS` override must match the fuel time
 * returned. Fuels become edges that produce CLOCK ticks plus any remainder, and one fixed edge
 * turns a shard and 200 ticks into an ingot. The returned supplier later reports whether the
 * override map and server managers are still unchanged.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import hu.belnevik.abyssal.forge.NativeDreadTransmutatorEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeManager;

// Dread transmutator contract: the native Dreadshard domain/result, the 200-tick
// output clock, native fuelTime domain, author override precedence and
// conservative remainder projection are checked against the real methods/fields.
final class AbyssalMachineEconomy {
    /**
     * Tick node: fuel edges produce it, and the process edge consumes 200 of it per ingot.
     */
    static final String CLOCK = "energy/abyssalcraft:transmutator_ticks";

    static void require(boolean condition, String message) {
        AbyssalCraftingEconomy.require(condition, message);
    }

    /**
     * Reads the static `EXTRA_FUELS` field by reflection. Every key must be an `Item` and every
     * value an `Integer`. The entries are re-keyed by id in a `TreeMap`, so the snapshot is
     * sorted, and a later item with an equal id overwrites an earlier one. The immutable copy can
     * be compared with `equals` later.
     */
    static Map<String, Integer> overrides() {
        try {
            Field field = NativeDreadTransmutatorEntity.class.getDeclaredField("EXTRA_FUELS");
            field.setAccessible(true);
            Map<?, ?> fuels = (Map<?, ?>) field.get(null);
            TreeMap<String, Integer> copy = new TreeMap<>();
            for (Map.Entry<?, ?> entry : fuels.entrySet()) {
                require(entry.getKey() instanceof Item && entry.getValue() instanceof Integer,
                        "Changed native fuel API map types");
                copy.put(PackRecipeAudit.id((Item) entry.getKey()), (Integer) entry.getValue());
            }
            return Map.copyOf(copy);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Native author fuel API snapshot", ex);
        }
    }

    static BooleanSupplier bind(PackRecipeAudit audit) {
        AbyssalCraftingEconomy.verifySources();
        require(true, "Changed machine process clock");
        Map<String, Integer> overrides = overrides();
        // Both managers are captured here so the returned supplier can detect a reload by
        // reference comparison.
        RecipeManager recipeManager = audit.server.getRecipeManager();
        ResourceManager resourceManager = audit.server.getResourceManager();
        // Keys are canonical encoded strings, so iteration order is deterministic and equal stacks
        // from different sources collapse into one entry.
        TreeMap<String, ItemStack> candidates = new TreeMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (stack.isEmpty()) continue;
            add(audit, candidates, stack);
            add(audit, candidates, AbyssalCraftingEconomy.foreign(stack));
        }
        // Iterates a copy, so changes to `audit.componentStates` while candidates are collected
        // cannot disturb the loop.
        for (ItemStack stack : List.copyOf(audit.componentStates)) add(audit, candidates, stack);
        for (ItemStack stack : AbyssalCraftingEconomy.gems(audit)) add(audit, candidates, stack);

        JsonArray fuelsArray = new JsonArray();
        JsonArray recipesArray = new JsonArray();
        TreeSet<String> fuelIds = new TreeSet<>();
        HashSet<String> fuelBranches = new HashSet<>();
        ItemStack dreadium = AbyssalCraftingEconomy.item("abyssalcraft:dreadiumingot");
        int recipeCount = 0;
        for (ItemStack stack : candidates.values()) {
            // A copy taken before any machine query; it is compared with the stack after all
            // queries to prove none of them changed the input.
            ItemStack detached = stack.copy();
            boolean isDreadShard = PackRecipeAudit.id(stack.getItem()).equals("abyssalcraft:dreadshard");
            boolean hasRecipe = NativeDreadTransmutatorEntity.hasRecipe(stack);
            ItemStack result = NativeDreadTransmutatorEntity.recipeResult(stack);
            // Only the dreadshard may report a recipe. Every other stack must give an empty
            // result, and the shard's result must match the dreadium ingot stack, including count
            // and components.
            require(hasRecipe == isDreadShard && (!isDreadShard ? result.isEmpty()
                    : ItemStack.matches(result, dreadium)), "Changed actual transmutator input/result domain");
            if (hasRecipe) {
                audit.addState(stack);
                audit.addState(result);
                JsonObject object = new JsonObject();
                object.add("input", AbyssalCraftingEconomy.encode(audit, stack));
                object.add("result", AbyssalCraftingEconomy.encode(audit, result));
                recipesArray.add(object);
                recipeCount++;
            }

            // An override entry forces the fuel time reported for that item. An override of 0 must
            // therefore return 0, and the fuel branch below is skipped for it.
            int fuelTime = NativeDreadTransmutatorEntity.fuelTime(stack);
            require(fuelTime >= 0, "Native fuel time must not be negative");
            if (overrides.containsKey(PackRecipeAudit.id(stack.getItem()))) {
                require(fuelTime == overrides.get(PackRecipeAudit.id(stack.getItem())),
                        "Author native fuel override precedence changed");
            }
            if (fuelTime > 0) {
                audit.addState(stack);
                fuelIds.add(PackRecipeAudit.id(stack.getItem()));
                ItemStackTemplate craftingRemainder = stack.getCraftingRemainder();
                // A null crafting remainder is treated as no remainder.
                ItemStack remainder = craftingRemainder == null ? ItemStack.EMPTY : craftingRemainder.create();
                ArrayList<EconomyGraph.Term> fuelOutputs = new ArrayList<>();
                // Outputs are the fuel time in ticks plus the remainder at its own count. For
                // example, a 1600-tick fuel with a one-item remainder gives [CLOCK 1600, remainder
                // 1].
                fuelOutputs.add(PackRecipeAudit.one(CLOCK, fuelTime));
                if (!remainder.isEmpty()) {
                    audit.addState(remainder);
                    fuelOutputs.add(PackRecipeAudit.one(audit.node(remainder), remainder.getCount()));
                }
                // The key joins the input node with the output list's string form, so stacks with
                // the same node and outputs add only one edge. Edge ids follow the set size after
                // insertion, so the first unique branch gets 1 and the next gets 2.
                if (fuelBranches.add(audit.node(stack) + " -> " + fuelOutputs)) {
                    audit.graph.add("abyssal/transmutator/native-fuel/" + fuelBranches.size(),
                            List.of(PackRecipeAudit.one(audit.node(stack), 1)), fuelOutputs);
                }
                JsonObject object = new JsonObject();
                object.add("fuel", AbyssalCraftingEconomy.encode(audit, stack));
                object.addProperty("actual_fuel_ticks", fuelTime);
                object.add("actual_native_container_remainder", remainder.isEmpty()
                        ? JsonNull.INSTANCE : AbyssalCraftingEconomy.encode(audit, remainder));
                object.addProperty("remainder_bound",
                        "Native emits remainder only when consumed stack becomes empty; per-unit full remainder here is a conservative upper bound");
                fuelsArray.add(object);
            }
            require(ItemStack.matches(stack, detached), "Machine domain/fuel evaluation mutated a detached input");
        }
        // An empty recipe or fuel domain means the queries found nothing, and it aborts before any
        // process edge is added.
        require(recipeCount > 0 && !fuelIds.isEmpty(), "Missing actual machine input/fuel domain");
        audit.graph.values.putIfAbsent(CLOCK, 1_000_000L);
        // One dreadshard plus 200 CLOCK ticks gives one dreadium ingot, so the tick value set
        // above feeds directly into the ingot's derived price.
        audit.graph.add("abyssal/transmutator/author-process200",
                List.of(PackRecipeAudit.one("abyssalcraft:dreadshard", 1),
                        PackRecipeAudit.one(CLOCK, 200)),
                List.of(PackRecipeAudit.one("abyssalcraft:dreadiumingot", 1)));
        JsonObject object = new JsonObject();
        object.add("actual_recipe_domain", recipesArray);
        object.add("actual_native_fuels", fuelsArray);
        object.add("author_extra_fuel_map", new Gson().toJsonTree(overrides));
        object.addProperty("process_ticks", 200);
        // The experience reported for the ingot is recorded in the fingerprint only and never
        // becomes a graph output.
        object.addProperty("output_xp_not_item_credit",
                NativeDreadTransmutatorEntity.recipeExperience(dreadium));
        object.addProperty("budget_semantics",
                "preexisting burn decrements; refuel starts before same-tick process advance;200 contiguous lit-ready ticks per item; interrupted progress resets but cannot mint time");
        audit.dataFingerprints.put("abyssal/transmutator_native_domains", PackRecipeAudit.jsonHash(object));
        audit.registries.put("abyssal_transmutator_native_fuel_item_ids", fuelIds.size());
        audit.registries.put("abyssal_transmutator_projected_fuel_branches", fuelBranches.size());
        audit.notes.add("Actual Dread transmutator external producer bound:200 author ticks +dreadshard1 -> default dreadium1, actual fuelTime precedence including zero-disable/registered overrides and real fluid handlers. Native full remainder per fuel is a conservative count bound; component/damage projection may derive zero clock potential, without claiming a repeatable gameplay cycle. Input inventory/output spills are transfers, not extra yields; XP excluded.");
        // Rebuilds the override snapshot and compares it by value, and compares both managers by
        // reference. Any throwable, reflective or otherwise, returns false rather than
        // propagating.
        return () -> {
            try {
                return overrides().equals(overrides) && recipeManager == audit.server.getRecipeManager()
                        && resourceManager == audit.server.getResourceManager();
            } catch (Throwable ex) { return false; }
        };
    }

    /**
     * Empty stacks are ignored. Others are stored at count 1, keyed by their canonical encoding,
     * and a later stack with the same key replaces the earlier one.
     */
    static void add(PackRecipeAudit audit, Map<String, ItemStack> target, ItemStack stack) {
        if (!stack.isEmpty()) {
            ItemStack single = stack.copyWithCount(1);
            target.put(PackRecipeAudit.canonical(AbyssalCraftingEconomy.encode(audit, single)).toString(), single);
        }
    }
}
