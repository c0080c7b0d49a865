/*
 * Builds and serves the recycling value table for loot items. rebuild collects the item ids that
 * loot can drop and their weights, gives every registered item a starting bound, and passes that
 * graph to PackRecipeAudit. It then tightens the bounds from a bundled reviewed JSON and writes a
 * report to qa/lootbags-economy-certificate.json. value prices a single stack with the configured
 * formula, capped by its potential, and only while the audit's parameters still match.
 * StartupValues freezes all of this static state for one main-thread tick and checks on close that
 * nothing changed in between.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

final class RecycleEconomy {
    /**
     * Formula results are rounded up to a whole number and then multiplied by this factor, so
     * every uncapped value is a multiple of it.
     */
    static final long SCALE = 729L;
    static final long COST = 1500L * SCALE;
    /**
     * Per-item cap on value(); rebuild seeds it with fixed bounds and later overwrites it with the
     * certificate's final values.
     */
    static final Map<String, Long> potentials = new HashMap<>();
    static final Map<String, Integer> weights = new HashMap<>();
    static final Set<String> droppable = new HashSet<>();
    static final Set<String> denied = new HashSet<>();
    static final List<String> diagnostics = new ArrayList<>();
    /**
     * Sorted so the report lists, in a stable order, droppable ids whose final potential is zero
     * or missing.
     */
    static final Set<String> quarantinedOutputs = new TreeSet<>();
    static int recipeCount;
    static int violatedRecipes;
    /**
     * Set only at the end of rebuild when no diagnostic was recorded; available(),
     * writeCertificate and StartupValues can clear it again.
     */
    static boolean ready;
    /**
     * Snapshot of the graph values taken after the audit and before the reviewed file lowers them,
     * used as the upper limit for each reviewed value.
     */
    static Map<String, Long> potentialCaps;
    static EconomyGraph certificate;
    static PackRecipeAudit audit;

    /**
     * Leaves certificate, audit and potentialCaps as they are; rebuild assigns new ones later in
     * the same run.
     */
    static void clear() {
        potentials.clear();
        weights.clear();
        droppable.clear();
        denied.clear();
        diagnostics.clear();
        quarantinedOutputs.clear();
        recipeCount = 0;
        violatedRecipes = 0;
        ready = false;
    }

    /**
     * Order matters: droppable must be complete before bounds are assigned, the bounds must seed
     * the certificate before the audit runs, and the reviewed values are applied only after
     * potentialCaps has captured the audited values.
     */
    static void rebuild(MinecraftServer server, List<LootCatalog.Entry> entries) {
        clear();
        GroupLootRoutes.prepareRecycling(entries);
        for (LootCatalog.Entry entry : entries) {
            if (GroupLootRoutes.grouped(entry)) for (GroupLootRoutes.Output output
                : GroupLootRoutes.outputs(entry)) droppable.add(output.id());
            else droppable.add(entry.id());
        }
        // Whitelist entries are colon-separated with the weight in the fourth part; an entry with
        // fewer than four parts throws out of rebuild, and a non-numeric weight throws
        // NumberFormatException.
        for (JsonElement whitelisted : NativeConfig.settings().array("Item Whitelist")) {
            String[] p = whitelisted.getAsString().split(":");
            String id = p[0] + ":" + p[1];
            droppable.add(id);
            weights.put(id, Integer.parseInt(p[3]));
        }
        for (Item item : BuiltInRegistries.ITEM) {
            String key = BuiltInRegistries.ITEM.getKey(item).toString();
            // Bag items start at 0, so they never gain value; droppable ids get the smaller fixed
            // bound and every other item gets the larger one.
            long bound = item instanceof BagItem ? 0 : droppable.contains(key) ? 3414L : 1_000_000L;
            potentials.put(key, bound);
        }
        for (LootCatalog.Entry entry : entries) if (!GroupLootRoutes.grouped(entry)) {
            droppable.add(entry.id());
            // When several ungrouped catalog entries share an id, the highest weight is kept; for
            // example, weights 5 and 12 give 12.
            weights.merge(entry.id(), entry.weight(), Math::max);
        }
        // Applied after the catalog merge, so a whitelist weight replaces any catalog weight for
        // the same id.
        for (JsonElement whitelisted : NativeConfig.settings().array("Item Whitelist")) {
            String[] p = whitelisted.getAsString().split(":");
            String id = p[0] + ":" + p[1];
            weights.put(id, Integer.parseInt(p[3]));
        }
        // Only bags whose original definition sets BLACKLISTRECYCLER to true feed the deny set;
        // any suffix after namespace:path in the id is dropped.
        for (BagDefinition definition : NativeConfig.bags()) if (Boolean.parseBoolean(BagDefinition.text(
            definition.original(), "BLACKLISTRECYCLER", "false"))) for (String id
            : definition.whitelist()) {
            String[] p = id.split(":");
            denied.add(p[0] + ":" + p[1]);
        }
        // The graph starts from the bounds above, so the audit can only work from these starting
        // values.
        certificate = new EconomyGraph();
        certificate.values.putAll(potentials);
        audit = new PackRecipeAudit(server, certificate);
        audit.run();
        // Serialises every catalog entry, including fixed stacks, tables and sealed group routes,
        // so that a change in loot data changes the loot_entries fingerprint checked by
        // verifyData.
        JsonArray runtimeEntries = new JsonArray();
        for (LootCatalog.Entry entry : entries) {
            JsonObject object = new JsonObject();
            object.addProperty("id", entry.id());
            object.addProperty("weight", entry.weight());
            object.addProperty("maxCount", entry.maxCount());
            if (entry.fixed() != null) object.add("fixed", ItemStack.CODEC.encodeStart(server
                .registryAccess().createSerializationContext(JsonOps.INSTANCE),
                entry.fixed()).getOrThrow());
            if (entry.table() != null) object.add("table", LootTable.DIRECT_CODEC
                .encodeStart(server.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                    entry.table()).getOrThrow());
            if (GroupLootRoutes.grouped(entry)) object.add("finite_route", GroupLootRoutes.seal(entry,
                server.registryAccess().createSerializationContext(JsonOps.INSTANCE)));
            runtimeEntries.add(object);
        }
        audit.dataFingerprints.put("loot_entries", PackRecipeAudit.jsonHash(runtimeEntries));
        audit.verifyData();
        diagnostics.addAll(audit.errors);
        recipeCount = server.getRecipeManager().getRecipes().size();
        potentialCaps = Map.copyOf(certificate.values);
        // A failed or missing reviewed file is recorded as a diagnostic rather than thrown, and
        // that diagnostic then keeps ready false.
        try {
            loadReviewedPotentials();
        } catch (Exception e) {
            diagnostics.add(e.toString());
        }
        violatedRecipes = certificate.violations().size();
        if (violatedRecipes > 0) diagnostics.add("Final potential certificate violations: "
            + violatedRecipes);
        // Copies the reviewed values back, so value() reads the certificate's bounds rather than
        // the starting ones.
        potentials.putAll(certificate.values);
        // getOrDefault treats an id that has no registry entry as zero, so it is quarantined as
        // well.
        for (String id : droppable) if (potentials.getOrDefault(id, 0L) == 0) quarantinedOutputs
            .add(id);
        // Any diagnostic at all, whether from an audit error, a reviewed-file failure or a
        // violation count, disables recycling.
        ready = diagnostics.isEmpty();
        if (!ready) System.out.println("LOOTBAGS_RECYCLER_QUARANTINED " + diagnostics);
        // Runs after ready is set and can still clear it if the report cannot be built or written.
        writeCertificate();
    }

    /**
     * The resource name depends on whether the audit repaired drawers and on the audit's suffix.
     * Every key in the graph must appear in the file, and each reviewed value must lie between 0
     * and the current value. For example, a current value of 3414 accepts 0 through 3414 and
     * rejects 4000.
     */
    static void loadReviewedPotentials() {
        try (var input = RecycleEconomy.class.getResourceAsStream(
            "/lootbags/economy-potentials-" + (audit.drawersRepaired ? "fixed" : "original")
            + audit.resourceSuffix() + ".json")) {
            if (input == null) throw new IllegalStateException("reviewed potential certificate not built");
            JsonObject reviewed = JsonParser.parseReader(new InputStreamReader(input,
                StandardCharsets.UTF_8)).getAsJsonObject();
            for (var entry : certificate.values.entrySet()) {
                if (!reviewed.has(entry.getKey())) throw new IllegalStateException("uncertified resource " + entry.getKey());
                long value = reviewed.get(entry.getKey()).getAsLong();
                if (value < 0 || value > entry.getValue()) throw new IllegalStateException(
                    "out-of-range potential " + entry.getKey());
                entry.setValue(value);
            }
        } catch (Exception e) {
            // Wraps every failure, including a missing resource and JSON parse errors, into one
            // exception type for rebuild to record.
            throw new IllegalStateException(e);
        }
    }

    static void writeCertificate() {
        try {
            String json;
            // Closing the snapshot checks that no state changed while the report was built; if
            // something did, close throws, clears ready and adds a diagnostic, and the catch below
            // adds a second one.
            try (StartupValues values = startupValues(audit.server)) {
            var report = new LinkedHashMap<String, Object>();
            report.put("ready", ready);
            report.put("profile", (audit.drawersRepaired ? "fixed" : "original")
                + audit.resourceSuffix());
            report.put("data_fingerprints", audit.dataFingerprints);
            report.put("drawers_countfix", audit.drawersRepaired);
            report.put("twilight_settings", audit.tfConfig);
            report.put("drawers_settings", audit.drawerSettings);
            report.put("ore_ratio", audit.oreRatio);
            report.put("diagnostics", diagnostics);
            report.put("serializers", audit.serializers);
            report.put("external_registries", audit.registries);
            report.put("adapter_notes", audit.notes);
            report.put("recipe_count", recipeCount);
            report.put("iterations", certificate.iterations);
            report.put("edges", certificate.edges);
            report.put("potential_caps", potentialCaps);
            report.put("potentials", certificate.values);
            report.put("reductions", certificate.reductions);
            report.put("violations", certificate.violations());
            TreeMap<String, Long> rewards = new TreeMap<>();
            // Ids that the registry cannot resolve are left out, so loot_types can be smaller than
            // droppable.
            for (String id : droppable) {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
                if (item != null && BuiltInRegistries.ITEM.containsKey(Identifier.parse(id)))
                    rewards.put(id, values.value(new ItemStack(item)));
            }
            // Unlike loot_rewards, this list applies the deny set, the blacklist and the name
            // filters.
            report.put("reward_eligible", droppable.stream().filter(RecycleEconomy::eligible)
                .sorted().toList());
            report.put("loot_rewards", rewards);
            report.put("positive_loot_types", rewards.values().stream().filter(v -> v > 0).count());
            report.put("loot_types", rewards.size());
            report.put("scope", "Reviewed item transformations only; not proof against farming, "
                + "world generation, trading, entity reproduction or every mod gameplay drop.");
            json = new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n";
            }
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of(
                "qa/lootbags-economy-certificate.json"), json);
        } catch (Exception e) {
            // Any failure here, including a StartupValues constructor call off the main thread,
            // quarantines recycling.
            ready = false;
            diagnostics.add("certificate write: " + e);
        }
    }

    /**
     * An id must be droppable and must pass every exclusion: the recycler deny set, the configured
     * blacklist, protected items, and names containing spawn_egg or bucket or ending in potion.
     */
    static boolean eligible(String id) {
        return droppable.contains(id) && !denied.contains(id)
            && !LootCatalog.listed(NativeConfig.settings().array("Item Blacklist"), id)
            && !LootCatalog.protectedItem(id) && !id.contains("spawn_egg")
            && !id.contains("bucket") && !id.endsWith("potion");
    }

    /**
     * Checks the audit's parameters on every call; once they differ, ready stays false until the
     * next rebuild.
     */
    static boolean available() {
        if (ready && audit != null && !audit.parametersMatch()) {
            ready = false;
            diagnostics.add("reviewed station configuration changed; rebuild audit required");
        }
        return ready;
    }

    /**
     * Components, opened stacks and bags always price at 0. The formula is multiplier times total
     * weight divided by the item's weight times the divider for its stack size. For example, a
     * multiplier of 2, a total of 100, a weight of 10 and a divider of 4 give 200/40 = 5, which
     * becomes 5 × 729 = 3645; with a potential of 3414 the result is 3414.
     */
    static long value(ItemStack stack) {
        if (!available() || stack.isEmpty() || stack.getItem() instanceof BagItem
            || StackOps.opened(stack) || !stack.getComponentsPatch().isEmpty()) return 0;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (!eligible(id)) return 0;
        long potential = potentials.getOrDefault(id, 0L);
        if (potential <= 0) return 0;
        long totalWeight = GroupLootRoutes.recyclingTotal(weights);
        double chance = GroupLootRoutes.recyclingWeight(id, weights);
        double formulaValue = NativeConfig.settings().decimal("Value Formula Multiplier") * totalWeight
            / (chance * NativeConfig.settings().decimal(stack.getMaxStackSize() == 1
                ? "Non-Stackable Formula Divider" : "Stackable Formula Divider"));
        // Rounds up before scaling, so a result of 4.1 becomes 5 × SCALE rather than 4.1 × SCALE.
        long raw = (long) Math.ceil(formulaValue) * SCALE;
        return Math.min(potential, raw);
    }

    static long maximumBagReturn() {
        return 1092480L;
    }

    static StartupValues startupValues(MinecraftServer server) {
        return new StartupValues(server);
    }

    /**
     * An immutable copy of every input to value(), usable only on the thread and server tick where
     * it was created and only until close. This lets a batch price many stacks without rereading
     * shared state, and close confirms that the copy still matched the live state.
     */
    static final class StartupValues implements AutoCloseable {
        private final MinecraftServer server;
        private final Thread thread;
        private final int tick;
        private final PackRecipeAudit sourceAudit;
        private final EconomyGraph sourceGraph;
        private final NativeConfig.State config;
        private final String configJson;
        private final String settingsJson;
        private final Map<String, Long> bounds;
        private final Map<String, Long> graphValues;
        private final Map<String, Long> caps;
        private final Map<String, Integer> ordinaryWeights;
        private final Map<String, Double> routeWeights;
        private final Set<String> sourceDroppable;
        private final Set<String> sourceDenied;
        private final Set<String> eligibleIds;
        private final JsonArray routes;
        private final RegistryOps<JsonElement> routeOps;
        private final long total;
        private final double multiplier;
        private final double stackableDivider;
        private final double nonstackableDivider;
        private final boolean admitted;
        private final boolean parameterMatch;
        private boolean closed;

        private StartupValues(MinecraftServer server) {
            this.server = Objects.requireNonNull(server);
            this.thread = Thread.currentThread();
            this.tick = server.getTickCount();
            // Requires a finished rebuild for this same server instance, so the snapshot never
            // pairs one server with another server's audit.
            if (!server.isSameThread() || RecycleEconomy.audit == null
                || RecycleEconomy.audit.server != server || RecycleEconomy.certificate == null
                || RecycleEconomy.potentialCaps == null) throw new IllegalStateException(
                "Startup values require current server main thread and completed audit");
            this.sourceAudit = RecycleEconomy.audit;
            this.sourceGraph = RecycleEconomy.certificate;
            this.parameterMatch = fullGuard();
            // fullGuard runs first and may clear ready, so a parameter mismatch always leaves the
            // snapshot unadmitted.
            this.admitted = RecycleEconomy.ready && parameterMatch;
            this.config = NativeConfig.state();
            this.configJson = config.json().toString();
            this.settingsJson = config.settings().json().toString();
            this.bounds = Map.copyOf(RecycleEconomy.potentials);
            this.graphValues = Map.copyOf(sourceGraph.values);
            this.caps = Map.copyOf(RecycleEconomy.potentialCaps);
            this.ordinaryWeights = Map.copyOf(RecycleEconomy.weights);
            this.sourceDroppable = Set.copyOf(RecycleEconomy.droppable);
            this.sourceDenied = Set.copyOf(RecycleEconomy.denied);
            // Eligibility is resolved once here, so routeWeights holds an entry for exactly these
            // ids.
            this.eligibleIds = Set.copyOf(sourceDroppable.stream()
                .filter(RecycleEconomy::eligible).toList());
            this.routeOps = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
            // A deep copy, so later changes to the sealed routes cannot alter the copy that close
            // compares against.
            this.routes = GroupLootRoutes.recyclingSeal(routeOps).deepCopy();
            this.total = GroupLootRoutes.recyclingTotal(ordinaryWeights);
            HashMap<String, Double> weightsForIds = new HashMap<>();
            for (String id : eligibleIds) weightsForIds.put(id,
                GroupLootRoutes.recyclingWeight(id, ordinaryWeights));
            this.routeWeights = Map.copyOf(weightsForIds);
            this.multiplier = config.settings().decimal("Value Formula Multiplier");
            this.stackableDivider = config.settings().decimal("Stackable Formula Divider");
            this.nonstackableDivider = config.settings().decimal(
                "Non-Stackable Formula Divider");
        }

        /**
         * Has the same side effect as available(): a mismatch clears the global ready flag and
         * records why.
         */
        private boolean fullGuard() {
            boolean matches = sourceAudit.parametersMatch();
            if (RecycleEconomy.ready && !matches) {
                RecycleEconomy.ready = false;
                RecycleEconomy.diagnostics.add(
                    "reviewed station configuration changed; rebuild audit required");
            }
            return matches;
        }

        /**
         * Rejects use after close, from another thread, or once the server tick has advanced.
         */
        private void sameThreadTick() {
            if (closed || Thread.currentThread() != thread || !server.isSameThread()
                || server.getTickCount() != tick) throw new IllegalStateException(
                "Startup values escaped its synchronous main-thread batch");
        }

        /**
         * Same formula and exclusions as RecycleEconomy.value, but it reads only the frozen
         * copies.
         */
        long value(ItemStack stack) {
            sameThreadTick();
            if (!admitted || stack.isEmpty() || stack.getItem() instanceof BagItem
                || StackOps.opened(stack) || !stack.getComponentsPatch().isEmpty()) return 0;
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (!eligibleIds.contains(id)) return 0;
            long potential = bounds.getOrDefault(id, 0L);
            if (potential <= 0) return 0;
            // Never null here, because eligibleIds was checked above and routeWeights has an entry
            // for each eligible id.
            double chance = routeWeights.get(id);
            double formulaValue = multiplier * total / (chance * (stack.getMaxStackSize() == 1
                ? nonstackableDivider : stackableDivider));
            return Math.min(potential, (long) Math.ceil(formulaValue) * SCALE);
        }

        @Override
        public void close() {
            // A second close does nothing, even if the first one threw.
            if (closed) return;
            try {
                sameThreadTick();
                // Compares every captured value with the live state, including identity of the
                // audit, graph and config objects, and recomputes eligibility and sealed routes to
                // match.
                if (fullGuard() != parameterMatch || RecycleEconomy.ready != admitted
                    || RecycleEconomy.audit != sourceAudit
                    || RecycleEconomy.certificate != sourceGraph
                    || NativeConfig.state() != config
                    || !config.json().toString().equals(configJson)
                    || !config.settings().json().toString().equals(settingsJson)
                    || !bounds.equals(RecycleEconomy.potentials)
                    || !graphValues.equals(sourceGraph.values)
                    || !caps.equals(RecycleEconomy.potentialCaps)
                    || !ordinaryWeights.equals(RecycleEconomy.weights)
                    || !sourceDroppable.equals(RecycleEconomy.droppable)
                    || !sourceDenied.equals(RecycleEconomy.denied)
                    || !eligibleIds.equals(Set.copyOf(RecycleEconomy.droppable.stream()
                        .filter(RecycleEconomy::eligible).toList()))
                    || !routes.equals(GroupLootRoutes.recyclingSeal(routeOps))) {
                    throw new IllegalStateException(
                        "Startup economy snapshot changed before publication");
                }
            } catch (RuntimeException | Error e) {
                // Any failure, including one thrown by sameThreadTick, quarantines recycling
                // before the exception is passed on.
                RecycleEconomy.ready = false;
                RecycleEconomy.diagnostics.add("startup value snapshot rejected: " + e);
                throw e;
            } finally {
                closed = true;
            }
        }
    }
}
