/*
 * Computes per-item recycler values from static state that rebuild refills. rebuild collects
 * droppable ids from the loot catalog and the item whitelist, seeds a potential cap for every
 * registered item, and runs PackRecipeAudit over an EconomyGraph filled with those caps. It then
 * replaces the graph values with reviewed potentials from a bundled resource, which may only lower
 * them, and writes everything to a JSON certificate under qa. Any diagnostic leaves ready false,
 * and value then returns 0 for every stack; available also clears ready when the audit's
 * parameters no longer match.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

final class RecycleEconomy {
    /**
     * value multiplies the rounded formula result by this before capping it by the item's
     * potential.
     */
    static final long SCALE = 729L;
    static final long COST = 1093500L;
    /**
     * Shared statics that clear empties at the start of every rebuild; potentialCaps, certificate
     * and audit are instead replaced later in rebuild.
     */
    static final Map<String, Long> potentials = new HashMap<>();
    static final Map<String, Integer> weights = new HashMap<>();
    static final Set<String> droppable = new HashSet<>();
    static final Set<String> denied = new HashSet<>();
    static final List<String> diagnostics = new ArrayList<>();
    static final Set<String> quarantinedOutputs = new TreeSet<>();
    static int recipeCount, violatedRecipes;
    static boolean ready;
    /**
     * Snapshot of the graph values after the audit but before reviewed potentials lower them, kept
     * for the certificate.
     */
    static Map<String, Long> potentialCaps;
    static EconomyGraph certificate;
    static PackRecipeAudit audit;

    static void clear() {
        potentials.clear();
        weights.clear();
        droppable.clear();
        denied.clear();
        diagnostics.clear();
        quarantinedOutputs.clear();
        recipeCount = violatedRecipes = 0;
        ready = false;
    }

    static void rebuild(MinecraftServer server, List<LootCatalog.Entry> loot) {
        clear();
        // Routes are prepared before grouped and outputs are queried below.
        GroupLootRoutes.prepareRecycling(loot);
        // Grouped entries contribute each of their route outputs instead of their own id.
        for (var entry : loot) {
            if (GroupLootRoutes.grouped(entry)) {
                for (var output : GroupLootRoutes.outputs(entry)) droppable.add(output.id());
            } else {
                droppable.add(entry.id());
            }
        }
        // Whitelisted items are droppable and take their weight from the fourth field.
        for (var entry : NativeConfig.settings().array("Item Whitelist")) {
            // Entries are split on colons: the first two parts form the id and the fourth is the
            // weight, so "a:b:x:5" gives id "a:b" with weight 5; fewer than four parts or a
            // non-numeric fourth throws out of rebuild.
            String[] parts = entry.getAsString().split(":");
            String id = parts[0] + ":" + parts[1];
            droppable.add(id);
            weights.put(id, Integer.parseInt(parts[3]));
        }

        for (var item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            long potential = item instanceof BagItem ? 0L
                    : droppable.contains(id) ? 3414L : 1000000L;
            // Bags are worthless; droppable items start from a low cap, all others from a high one.
            potentials.put(id, potential);
        }
        // merge with max keeps the largest weight when several loot entries share an id.
        for (var entry : loot) if (!GroupLootRoutes.grouped(entry)) {
            droppable.add(entry.id());
            weights.merge(entry.id(), entry.weight(), Math::max);
        }
        // Runs after the loot merge, so a whitelist weight replaces the catalog weight for the
        // same id.
        for (var entry : NativeConfig.settings().array("Item Whitelist")) {
            String[] parts = entry.getAsString().split(":");
            weights.put(parts[0] + ":" + parts[1], Integer.parseInt(parts[3]));
        }
        // A bag whose BLACKLISTRECYCLER field is true (default "false") bars every id in its
        // whitelist from recycling through eligible.
        for (var bag : NativeConfig.bags()) if (Boolean.parseBoolean(BagDefinition.text(bag.original(), "BLACKLISTRECYCLER", "false"))) {
            for (String entry : bag.whitelist()) {
                String[] parts = entry.split(":");
                denied.add(parts[0] + ":" + parts[1]);
            }
        }

        certificate = new EconomyGraph();
        certificate.values.putAll(potentials);
        // The audit receives the graph already filled with the caps.
        audit = new PackRecipeAudit(server, certificate);
        audit.run();
        var lootJson = new JsonArray();
        // Each loot entry is serialised with its fixed stack, table and sealed route and hashed
        // into the audit's fingerprints before verifyData; an encoding failure throws out of
        // rebuild.
        for (var entry : loot) {
            var item = new JsonObject();
            item.addProperty("id", entry.id());
            item.addProperty("weight", entry.weight());
            item.addProperty("maxCount", entry.maxCount());
            if (entry.fixed() != null) item.add("fixed", ItemStack.CODEC.encodeStart(
                    server.registryAccess().createSerializationContext(JsonOps.INSTANCE), entry.fixed()).getOrThrow());
            if (entry.table() != null) item.add("table", LootTable.DIRECT_CODEC.encodeStart(
                    server.registryAccess().createSerializationContext(JsonOps.INSTANCE), entry.table()).getOrThrow());
            if (GroupLootRoutes.grouped(entry)) item.add("finite_route",
                    GroupLootRoutes.seal(entry, server.registryAccess().createSerializationContext(JsonOps.INSTANCE)));
            lootJson.add(item);
        }
        audit.dataFingerprints.put("loot_entries", PackRecipeAudit.jsonHash(lootJson));
        audit.verifyData();
        diagnostics.addAll(audit.errors);
        recipeCount = server.getRecipeManager().getRecipes().size();
        potentialCaps = Map.copyOf(certificate.values);
        // A missing or rejected reviewed file becomes a diagnostic rather than an exception, so
        // the graph keeps its audited values and ready ends false.
        try { loadReviewedPotentials(); } catch (Exception exception) { diagnostics.add(exception.toString()); }
        violatedRecipes = certificate.violations().size();
        if (violatedRecipes > 0) diagnostics.add("Final potential certificate violations: " + violatedRecipes);
        potentials.putAll(certificate.values);
        // Droppable ids with no or zero potential are quarantined; this is reported but does not
        // by itself clear ready.
        for (String id : droppable) {
            if (potentials.getOrDefault(id, 0L) == 0L) quarantinedOutputs.add(id);
        }
        ready = diagnostics.isEmpty();
        if (!ready) System.out.println("LOOTBAGS_RECYCLER_QUARANTINED " + diagnostics);
        // Written even when not ready, so the diagnostics are recorded.
        writeCertificate();
    }

    static void loadReviewedPotentials() {
        try (var input = RecycleEconomy.class.getResourceAsStream(
                "/lootbags/economy-potentials-" + (audit.drawersRepaired ? "fixed" : "original") + audit.resourceSuffix() + ".json")) {
            if (input == null) throw new IllegalStateException("reviewed potential certificate not built");
            var reviewed = JsonParser.parseReader(new InputStreamReader(input,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Every id in the graph must appear in the file with a claim from 0 to its current
            // value; for example, with value 500 a claim of 400 sets 400, while 600 throws.
            for (var entry : certificate.values.entrySet()) {
                if (!reviewed.has(entry.getKey())) throw new IllegalStateException("uncertified resource " + entry.getKey());
                long claim = reviewed.get(entry.getKey()).getAsLong();
                if (claim < 0L || claim > entry.getValue()) throw new IllegalStateException("out-of-range potential " + entry.getKey());
                entry.setValue(claim);
            }
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    static void writeCertificate() {
        try {
            var map = new LinkedHashMap<String, Object>();
            map.put("ready", ready);
            map.put("profile", (audit.drawersRepaired ? "fixed" : "original") + audit.resourceSuffix());
            map.put("data_fingerprints", audit.dataFingerprints);
            map.put("drawers_countfix", audit.drawersRepaired);
            map.put("twilight_settings", audit.tfConfig);
            map.put("drawers_settings", audit.drawerSettings);
            map.put("ore_ratio", audit.oreRatio);
            map.put("diagnostics", diagnostics);
            map.put("serializers", audit.serializers);
            map.put("external_registries", audit.registries);
            map.put("adapter_notes", audit.notes);
            map.put("recipe_count", recipeCount);
            map.put("iterations", certificate.iterations);
            map.put("edges", certificate.edges);
            map.put("potential_caps", potentialCaps);
            map.put("potentials", certificate.values);
            map.put("reductions", certificate.reductions);
            map.put("violations", certificate.violations());
            var rewardPreview = new TreeMap<String, Long>();
            for (String id : droppable) {
                var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
                // value returns 0 whenever ready is false, so a quarantined rebuild previews zero
                // rewards.
                if (item != null && BuiltInRegistries.ITEM.containsKey(Identifier.parse(id))) rewardPreview.put(id, value(new ItemStack(item)));
            }
            map.put("reward_eligible", droppable.stream().filter(RecycleEconomy::eligible).sorted().toList());
            map.put("loot_rewards", rewardPreview);
            map.put("positive_loot_types", rewardPreview.values().stream().filter(v -> v > 0L).count());
            map.put("loot_types", rewardPreview.size());
            map.put("scope", "Reviewed item transformations only; not proof against farming, world generation, trading, entity reproduction or every mod gameplay drop.");
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/lootbags-economy-certificate.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(map) + "\n");
        } catch (Exception exception) {
            // A failed write clears ready and adds a diagnostic, which disables recycling until
            // the next rebuild.
            ready = false;
            diagnostics.add("certificate write: " + exception);
        }
    }

    static boolean eligible(String id) {
        // Denies ids barred by a bag, listed in the Item Blacklist, protected by LootCatalog, or
        // whose id contains spawn_egg or bucket or ends with potion.
        return droppable.contains(id) && !denied.contains(id)
                && !LootCatalog.listed(NativeConfig.settings().array("Item Blacklist"), id)
                && !LootCatalog.protectedItem(id)
                && !id.contains("spawn_egg") && !id.contains("bucket") && !id.endsWith("potion");
    }

    static boolean available() {
        // Once cleared here, ready stays false until rebuild runs again.
        if (ready && audit != null && !audit.parametersMatch()) {
            ready = false;
            diagnostics.add("reviewed station configuration changed; rebuild audit required");
        }
        return ready;
    }

    static long value(ItemStack stack) {
        // Only plain stacks count: empty stacks, bags, opened stacks and any stack with a
        // component patch are worth 0.
        if (!available() || stack.isEmpty() || stack.getItem() instanceof BagItem || StackOps.opened(stack)
                || !stack.getComponentsPatch().isEmpty()) return 0L;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (!eligible(id)) return 0L;
        long potential = potentials.getOrDefault(id, 0L);
        if (potential <= 0L) return 0L;
        long totalWeight = GroupLootRoutes.recyclingTotal(weights);
        double itemWeight = GroupLootRoutes.recyclingWeight(id, weights);
        // Worked example: multiplier 2, total weight 1000, item weight 50 and divider 8 give
        // 2*1000/(50*8) = 5.0, ceil 5, times 729 = 3645, and a potential of 3000 caps the result
        // at 3000; a maximum stack size of 1 selects the Non-Stackable divider.
        double formula = NativeConfig.settings().decimal("Value Formula Multiplier") * totalWeight
                / (itemWeight * NativeConfig.settings().decimal(
                stack.getMaxStackSize() == 1 ? "Non-Stackable Formula Divider" : "Stackable Formula Divider"));
        return Math.min(potential, (long) Math.ceil(formula) * SCALE);
    }

    static long maximumBagReturn() {
        // Returns a fixed constant that does not depend on config or computed potentials.
        return 1092480L;
    }

}
