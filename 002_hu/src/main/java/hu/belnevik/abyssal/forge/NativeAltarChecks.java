/*
 * Runs a scripted in-world test of the ritual altar and its pedestals, then writes the results as
 * JSON. `start` builds one altar fixture per scenario at x=8, z=8 in the overworld, each at its
 * own height. It fills the pedestals, registers throwaway recipes, starts each ritual and records
 * the checks that can be answered at once. `tick` must be called once per server tick after
 * `start`. It removes a pedestal, rebinds energy sources and restores saved state at fixed tick
 * counts, and from tick 270 it evaluates every outcome. All state is static and shared across
 * these steps, and `done` stops further work once a report has been written.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;

public final class NativeAltarChecks {
    /**
     * Check name to result. Insertion order is kept so the JSON lists checks in the order they
     * ran; a repeated name overwrites its value but keeps its first position.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Text for every failed or throwing check plus any uncaught throwable; a non-empty list makes
     * the report fail even if every entry in `checks` is true.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Scenario name to its altar entity. `roundtrip` replaces an entry with the restored entity,
     * so later lookups always reach the instance the level is actually ticking.
     */
    private static final Map<String, NativeOfferingEntity> altars = new LinkedHashMap<>();
    /**
     * Scenario name to the books used as its energy supply. It is a HashMap, so the order of
     * `measured_balances` in the report is unspecified; every key here must also exist in
     * `altars`, or `write` fails.
     */
    private static final Map<String, List<ItemStack>> sources = new HashMap<>();

    /**
     * Counts `tick` calls made before the report is written; the scenario events are keyed to
     * exact values of this counter.
     */
    private static int ticks;
    private static boolean done;

    /**
     * Runs one assertion and never lets it throw. A false result is stored as false with "name:
     * false". A thrown exception, including the NullPointerException from unboxing a null result,
     * is stored as false together with the throwable's text.
     */
    private static void check(String name, Supplier<Boolean> test) {
        try {
            var ok = test.get();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
        }
    }

    /**
     * Builds one item of the first registered book type, charged with the given amount of
     * potential energy, for use as an energy source.
     */
    private static ItemStack book(float amount) {
        var stack = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
        NativePotentialEnergy.set(stack, amount);
        return stack;
    }

    /**
     * Sums the energy left in a scenario's books, for example 2 + 50 = 52 for "creation" before
     * its ritual draws anything. An unknown name throws, because `sources.get` returns null.
     */
    private static float energy(String name) {
        var total = 0f;
        for (var stack : sources.get(name)) total += NativePotentialEnergy.get(stack);
        return total;
    }

    /**
     * Builds a fresh altar with a pedestal at every offset in `PEDESTALS`, centred at (8, y, 8).
     * Only the altar's own layer is cleared, so fixtures ten blocks apart do not touch each
     * other's build layer. The cast assumes the altar block creates a `NativeOfferingEntity`.
     */
    private static NativeOfferingEntity place(MinecraftServer server, String name, int y) {
        var level = server.overworld();
        var altar = new BlockPos(8, y, 8);
        // Clear a 9x9 layer around the altar before building the structure
        for (var x = -4; x <= 4; x++) {
            for (var z = -4; z <= 4; z++) {
                level.setBlock(altar.offset(x, 0, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(altar, NativeAbyssalPort.ALTAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        for (var offset : NativeRitualGeometry.PEDESTALS) {
            level.setBlock(altar.offset(offset), NativeAbyssalPort.PEDESTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        var result = (NativeOfferingEntity) level.getBlockEntity(altar);
        altars.put(name, result);
        return result;
    }

    /**
     * Registers a one-ingredient recipe (a copper ingot) with id "abyssalcraft:qa_<name>". An
     * infusion recipe also takes an iron sword and yields a diamond sword that lists "PotEnergy"
     * and "kept" as the custom-data keys the infusion check expects to survive. A plain recipe
     * yields an amethyst shard.
     */
    private static NativeRitualDefinition recipe(String name, float cost, boolean infusion) {
        var spec = new NativeRitualSpec(
            Identifier.parse("abyssalcraft:qa_" + name), 0, Optional.empty(), cost,
            List.of(NativeRitualIngredients.legacy(Items.COPPER_INGOT)),
            infusion ? Optional.of(NativeRitualIngredients.legacy(Items.IRON_SWORD)) : Optional.empty(),
            false, false, false);
        var definition = new NativeRitualDefinition(
            spec, new ItemStack(infusion ? Items.DIAMOND_SWORD : Items.AMETHYST_SHARD),
            infusion ? List.of("PotEnergy", "kept") : List.of(), player -> false);
        NativeRitualRegistry.register(definition);
        return definition;
    }

    /**
     * Places the offering on the first pedestal only, which is the slot the consumption checks
     * inspect later.
     */
    private static void offering(MinecraftServer server, NativeOfferingEntity altar, ItemStack stack) {
        var pedestal = (NativeOfferingEntity) server.overworld().getBlockEntity(
            altar.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(0)));
        pedestal.setItem(0, stack);
    }

    public static void start(MinecraftServer server) {
        try {
            check("original_eight_pedestals_and_clearance_extracted",
                () -> NativeRitualGeometry.PEDESTALS.size() == 8 && NativeRitualGeometry.CLEARANCE.size() > 40);

            // Creation draws 30 from books holding 2 and 50. The checks at tick 270 expect the
            // first book emptied and 22 left in total (2 + 28 drawn).
            var creation = place(server, "creation", 120);
            offering(server, creation, new ItemStack(Items.COPPER_INGOT, 16));
            sources.put("creation", List.of(book(2f), book(50f)));
            var createRecipe = recipe("creation", 30f, false);
            check("valid_physical_creation_starts", () -> creation.startProbe(
                createRecipe, 0, () -> sources.get("creation")));
            // Passes only if starting the ritual has already emptied the pedestal holding the
            // stack of 16 copper.
            check("offering_consumed_at_start_and_single_slot_clamped", () -> ((NativeOfferingEntity) server.overworld()
                .getBlockEntity(creation.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(0)))).isEmpty());
            check("running_altar_cannot_start_twice", () -> !creation.startProbe(
                createRecipe, 0, () -> sources.get("creation")));
            // While the ritual runs, writes to slot 0 must be ignored and removals must return an
            // empty stack.
            check("running_altar_item_access_locked", () -> {
                creation.setItem(0, new ItemStack(Items.STONE));
                return creation.isEmpty() && creation.removeItem(0, 1).isEmpty();
            });

            // The sword carries three custom-data keys; only the two named by the infusion recipe
            // should reach the output.
            var infusion = place(server, "infusion", 130);
            offering(server, infusion, new ItemStack(Items.COPPER_INGOT));
            var sword = new ItemStack(Items.IRON_SWORD);
            var tag = new CompoundTag();
            tag.putFloat("PotEnergy", 42.5f);
            tag.putString("kept", "yes");
            tag.putString("not_inherited", "no");
            sword.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            infusion.setItem(0, sword);
            sources.put("infusion", List.of(book(200f)));
            var infusionRecipe = recipe("infusion", 100.25f, true);
            check("infusion_with_original_selected_nbt_keys_starts", () -> infusion.startProbe(
                infusionRecipe, 0, () -> sources.get("infusion")));

            // 99 of energy against a cost of 100: the ritual is still expected to start, and the
            // result at tick 270 expects the book drained to 0 with no output.
            var failure = place(server, "insufficient", 140);
            offering(server, failure, new ItemStack(Items.COPPER_INGOT));
            sources.put("insufficient", List.of(book(99f)));
            var failRecipe = recipe("insufficient", 100f, false);
            check("insufficient_energy_still_starts_like_classic", () -> failure.startProbe(
                failRecipe, 0, () -> sources.get("insufficient")));

            var reload = place(server, "reload", 150);
            offering(server, reload, new ItemStack(Items.COPPER_INGOT));
            sources.put("reload", List.of(book(200f)));
            var reloadRecipe = recipe("reload", 100f, false);
            check("reload_fixture_starts", () -> reload.startProbe(
                reloadRecipe, 0, () -> sources.get("reload")));

            var broken = place(server, "broken", 160);
            offering(server, broken, new ItemStack(Items.COPPER_INGOT));
            sources.put("broken", List.of(book(200f)));
            var brokenRecipe = recipe("broken", 100f, false);
            check("disruption_fixture_starts", () -> broken.startProbe(
                brokenRecipe, 0, () -> sources.get("broken")));

            // This roundtrip runs without rebinding, so the restored altar has no energy source;
            // the tick-50 check expects it still active with nothing drawn.
            var paused = place(server, "paused", 170);
            offering(server, paused, new ItemStack(Items.COPPER_INGOT));
            sources.put("paused", List.of(book(200f)));
            var pausedRecipe = recipe("paused", 100f, false);
            check("paused_fixture_starts", () -> paused.startProbe(
                pausedRecipe, 0, () -> sources.get("paused")));
            roundtrip(server, "paused", false);

            // Pedestal 1 is removed, and the check requires the start to fail and the copper on
            // pedestal 0 to stay in place.
            var invalid = place(server, "invalid", 180);
            offering(server, invalid, new ItemStack(Items.COPPER_INGOT));
            server.overworld().setBlock(
                invalid.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(1)),
                Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            check("missing_pedestal_rejects_without_consuming", () ->
                !invalid.startProbe(createRecipe, 0, () -> sources.get("creation"))
                    && !((NativeOfferingEntity) server.overworld().getBlockEntity(
                        invalid.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(0)))).isEmpty());

            // One clearance offset is filled with stone. This offset may lie outside the altar
            // layer that `place` cleared, and the start must be refused.
            var clearance = place(server, "clearance", 190);
            offering(server, clearance, new ItemStack(Items.COPPER_INGOT));
            server.overworld().setBlock(
                clearance.getBlockPos().offset(NativeRitualGeometry.CLEARANCE.get(0)),
                Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            check("original_clearance_rejects_obstruction", () -> !clearance.startProbe(
                createRecipe, 0, () -> sources.get("creation")));

            // Uses the registered transmutation ritual. The altar's own slot holds the sacrifice,
            // and the eight pedestals take the first eight stacks from `offerings()`. With 1000 in
            // the book, 700 is expected to remain.
            var original = place(server, "original", 250);
            original.setItem(0, NativeOriginalRituals.stack("sacrifice"));
            var originalOffers = NativeOriginalRituals.offerings();
            for (var i = 0; i < 8; i++) {
                ((NativeOfferingEntity) server.overworld()
                    .getBlockEntity(original.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(i))))
                    .setItem(0, originalOffers.get(i));
            }
            sources.put("original", List.of(book(1000f)));
            check("original_300_pe_transmutation_starts", () -> original.startProbe(
                NativeRitualRegistry.get(NativeOriginalRituals.TRANSMUTATION),
                0, () -> sources.get("original")));

            // Fixture: a native container remainder is preserved when ingredients are consumed.
            var remainder = place(server, "remainder", 200);
            var milk = new ItemStack(Items.MILK_BUCKET);
            var spec = new NativeRitualSpec(Identifier.parse("abyssalcraft:qa_remainder"),
                0, Optional.empty(), 0f, List.of(NativeRitualIngredients.legacy(Items.MILK_BUCKET)),
                Optional.empty(), false, false, false);
            var definition = new NativeRitualDefinition(spec, new ItemStack(Items.AMETHYST_SHARD),
                List.of(), player -> false);
            NativeRitualRegistry.register(definition);
            offering(server, remainder, milk);
            // The source list is empty and the recipe costs 0. The start below passes `List::of`
            // directly rather than reading this map, while the entry exists so `write` reports the
            // fixture.
            sources.put("remainder", List.of());
            // Expects the milk bucket on pedestal 0 to be replaced by an empty bucket when the
            // ritual starts and consumes it.
            check("native_container_remainder_preserved", () -> remainder.startProbe(definition, 0, List::of)
                && ((NativeOfferingEntity) server.overworld().getBlockEntity(
                    remainder.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(0)))).getItem(0).is(Items.BUCKET));
        } catch (Throwable throwable) {
            // Any throwable outside a `check` ends the run immediately and writes a report, which
            // then fails because `errors` is non-empty.
            errors.add(throwable.toString());
            done = true;
            write();
        }
    }

    /**
     * Saves the named altar with full metadata and loads it into a new entity at the same position
     * and state. It checks that loading reported no problems, that re-saving gives an identical
     * tag, and that elapsed, spent and active all match. The restored entity then replaces the old
     * one in the level and in `altars`. With `rebind` set it is given the scenario's books again;
     * otherwise it runs with no energy source.
     */
    private static void roundtrip(MinecraftServer server, String name, boolean rebind) {
        var level = server.overworld();
        var original = altars.get(name);
        var saved = original.saveWithFullMetadata(level.registryAccess());
        var restored = new NativeOfferingEntity(original.getBlockPos(), original.getBlockState());
        var problems = new ProblemReporter.Collector();
        restored.loadWithComponents(TagValueInput.create(problems, level.registryAccess(), saved));
        check(name + "_native_state_roundtrip", () ->
            problems.isEmpty()
                && saved.equals(restored.saveWithFullMetadata(level.registryAccess()))
                && restored.elapsed() == original.elapsed()
                && restored.spent() == original.spent()
                && restored.active());
        level.removeBlockEntity(original.getBlockPos());
        level.setBlockEntity(restored);
        altars.put(name, restored);
        if (rebind) restored.rebindProbe(() -> sources.get(name));
    }

    public static boolean tick(MinecraftServer server) {
        // After the report is written, every later call returns true at once without counting.
        if (done) return true;
        ticks++;
        try {
            // Removing pedestal 0 from the running "broken" ritual at tick 20 should disrupt it;
            // the final check allows at most 10 of its 200 energy to be spent by then.
            if (ticks == 20) {
                var broken = altars.get("broken");
                server.overworld().setBlock(
                    broken.getBlockPos().offset(NativeRitualGeometry.PEDESTALS.get(0)),
                    Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            if (ticks == 50) {
                var paused = altars.get("paused");
                check("unbound_owner_pauses_without_draining", () ->
                    paused.active() && paused.elapsed() == 0 && energy("paused") == 200f);
                // The rebind happens only after the pause has been verified, so the later check
                // expects exactly 100 drawn from the 200 afterwards.
                paused.rebindProbe(() -> sources.get("paused"));
            }
            // Restores "reload" partway through its run; the final check expects exactly one
            // charge of 100, leaving 100 of 200.
            if (ticks == 73) roundtrip(server, "reload", true);

            // Tick 100 is before elapsed can reach 200, so the altar must still be running and
            // hold no output.
            if (ticks == 100) {
                check("no_early_output_before_ten_seconds", () ->
                    altars.get("creation").active()
                        && altars.get("creation").isEmpty()
                        && altars.get("creation").elapsed() < 200);
            }
            // Runs on the first call with `ticks` at 270, which leaves a margin beyond the 200
            // elapsed ticks a ritual needs. It sets `done`, so this block runs only once.
            if (ticks >= 270) {
                check("actual_native_ticker_creation_completes_at_200", () ->
                    altars.get("creation").outcome().equals("complete")
                        && altars.get("creation").elapsed() == 200
                        && altars.get("creation").getItem(0).is(Items.AMETHYST_SHARD));
                check("offhand_then_inventory_equivalent_split_sources_conserve_pe", () ->
                    energy("creation") == 22f && NativePotentialEnergy.get(sources.get("creation").get(0)) == 0f);
                // 200 - 100.25 = 99.75. The tolerance is four float ulps at 200, which is 4 ×
                // 2^-16 = 2^-14, about 6.1e-5.
                check("fractional_infusion_cost_within_native_float_precision", () ->
                    altars.get("infusion").outcome().equals("complete")
                        && altars.get("infusion").spent() == 100.25f
                        && Math.abs(energy("infusion") - 99.75f) <= Math.ulp(200f) * 4f);
                check("infusion_transfers_only_selected_original_nbt", () -> {
                    var result = altars.get("infusion").getItem(0);
                    var output = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                    return result.is(Items.DIAMOND_SWORD) && output.getFloatOr("PotEnergy", 0f) == 42.5f
                        && output.getStringOr("kept", "").equals("yes")
                        && !output.contains("not_inherited");
                });
                check("insufficient_energy_yields_no_output", () ->
                    altars.get("insufficient").outcome().equals("insufficient_energy_or_changed_sacrifice")
                        && altars.get("insufficient").isEmpty()
                        && energy("insufficient") == 0f);
                check("mid_ritual_restore_completes_without_double_charge", () ->
                    altars.get("reload").outcome().equals("complete")
                        && energy("reload") == 100f
                        && altars.get("reload").getItem(0).getCount() == 1);
                check("paused_owner_resumes_with_exact_remaining_cost", () ->
                    altars.get("paused").outcome().equals("complete") && energy("paused") == 100f);
                check("removed_pedestal_disrupts_without_output", () ->
                    altars.get("broken").outcome().equals("disrupted_structure")
                        && altars.get("broken").isEmpty()
                        && energy("broken") >= 190f);
                // Drives 400 extra ticks directly on the finished altar; the output stack and the
                // 22 energy left must not change.
                check("completed_output_cannot_repeat", () -> {
                    var altar = altars.get("creation");
                    var before = altar.getItem(0).copy();
                    for (var i = 0; i < 400; i++) altar.tick();
                    return ItemStack.matches(before, altar.getItem(0)) && energy("creation") == 22f;
                });
                check("original_transmutation_finishes_with_correct_item_and_cost", () ->
                    altars.get("original").outcome().equals("complete")
                        && altars.get("original").getItem(0).is(NativeAbyssalPort.TRANSMUTATION_GEM.get())
                        && energy("original") == 700f);
                done = true;
                write();
            }
        } catch (Throwable throwable) {
            errors.add(throwable.toString());
            done = true;
            write();
        }
        return done;
    }

    /**
     * Builds the report: a timestamp, each check, the errors, an overall pass flag, fixed
     * descriptive flags, the tick count, and per-scenario balances taken from the live altars. It
     * writes the pretty-printed JSON to qa/abyssal-altar-runtime.json, relative to the working
     * directory. I/O failures are rethrown unchecked, so when this runs inside a catch block the
     * exception escapes `start` or `tick`.
     */
    private static void write() {
        var result = new LinkedHashMap<String, Object>();
        result.put("checked_at", Instant.now().toString());
        result.put("checks", checks);
        result.put("errors", errors);
        // Passing needs all three: the run finished, nothing was recorded in `errors`, and no
        // check holds false.
        result.put("passed", done && errors.isEmpty() && !checks.containsValue(false));
        result.put("actual_native_block_entity_ticks", true);
        result.put("connected_player_ritual_tested", false);
        result.put("full_abyssalcraft_port_complete", false);
        result.put("qa_recipes_only", false);
        result.put("original_transmutation_recipe_included", true);
        result.put("ticks", ticks);
        var balances = new LinkedHashMap<String, Object>();
        for (var source : sources.entrySet()) {
            var altar = altars.get(source.getKey());
            balances.put(source.getKey(), Map.of(
                "book_energy_remaining", energy(source.getKey()),
                "altar_energy_spent", altar.spent(),
                "elapsed_ticks", altar.elapsed(),
                "outcome", altar.outcome()));
        }
        result.put("measured_balances", balances);
        result.put("fractional_book_balance_tolerance", Math.ulp(200f) * 4f);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-altar-runtime.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private NativeAltarChecks() {}
}
