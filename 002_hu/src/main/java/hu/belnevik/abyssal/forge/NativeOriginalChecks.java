/*
 * Runs a fixed list of runtime checks against the transmutation ritual, the catalyst's remainder
 * chain, the necronomicon crafting recipe and repair behaviour. It then writes a pretty-printed
 * JSON report to qa/abyssal-original-runtime.json under the working directory. Each check stores a
 * named boolean in an insertion-ordered map, and failures also add a line to the error list. Both
 * collections are static and are cleared at the start of each run.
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
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import net.minecraft.world.level.Level;

public final class NativeOriginalChecks {
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    /**
     * Any Throwable, including a null dereference when the ritual is missing, is recorded as false
     * with its text, so one failing check never stops the others.
     */
    private static void check(String name, Supplier<Boolean> test) {
        try { boolean ok = test.get(); checks.put(name, ok); if (!ok) errors.add(name + ": false"); }
        catch (Throwable t) { checks.put(name, false); errors.add(name + ": " + t); }
    }

    public static void run(MinecraftServer server) {
        checks.clear();
        errors.clear();
        NativeRitualDefinition ritual = NativeRitualRegistry.get(NativeOriginalRituals.TRANSMUTATION);
        ItemStack[] offerings = NativeOriginalRituals.offerings().toArray(ItemStack[]::new);
        // Requires the registered ritual to exist, to have an id path without a qa_ prefix, to
        // need 300 energy and to use book type 0.
        check("original_recipe_registered_outside_qa_catalog", () -> ritual != null && !ritual.spec().id().getPath().startsWith("qa_") && ritual.spec().energy() == 300.0F && ritual.spec().bookType() == 0);
        // Counts item types among the configured offerings: two diamonds, four blaze powder and
        // two ender pearls.
        check("classic_eight_ingredient_counts_preserved", () -> Arrays.stream(offerings).filter(s -> s.is(Items.DIAMOND)).count() == 2 && Arrays.stream(offerings).filter(s -> s.is(Items.BLAZE_POWDER)).count() == 4 && Arrays.stream(offerings).filter(s -> s.is(Items.ENDER_PEARL)).count() == 2);
        // Matches the offerings in their configured order with the configured sacrifice, at tier 0
        // in the overworld.
        check("classic_coralium_pearl_infusion_matches", () -> ritual.spec().match(Level.OVERWORLD, 0, offerings, NativeOriginalRituals.stack("sacrifice")).isPresent());
        // The same offerings with an ender pearl in the centre must fail to match.
        check("original_infusion_rejects_wrong_central_item", () -> ritual.spec().match(Level.OVERWORLD, 0, offerings, new ItemStack(Items.ENDER_PEARL)).isEmpty());
        // Even tier 4, the highest accepted book, must be refused in the Nether and the End, while
        // tier 0 must be allowed in the overworld.
        check("classic_dimensions_deny_nether_and_end", () -> !NativeOriginalRituals.dimensionAllows(Level.NETHER, 4) && !NativeOriginalRituals.dimensionAllows(Level.END, 4) && NativeOriginalRituals.dimensionAllows(Level.OVERWORLD, 0));
        check("original_recipe_result_id_durability_and_glint", () -> {
            ItemStack result = ritual.result();
            // The result must be the gem item with 10 maximum damage, a stack size of 1 and a
            // forced enchantment glint.
            return result.is(NativeAbyssalPort.TRANSMUTATION_GEM.get()) && result.getMaxDamage() == 10
                    && result.getMaxStackSize() == 1 && result.getOrDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        });
        check("catalyst_remainder_preserves_custom_data_and_input", () -> {
            ItemStack gem = ritual.result();
            CompoundTag marker = new CompoundTag(); marker.putString("fixture", "kept");
            gem.set(DataComponents.CUSTOM_DATA, CustomData.of(marker));
            // Taking the remainder must leave the source stack unchanged, add exactly one damage
            // and carry the custom data across.
            ItemStack original = gem.copy(); ItemStack remainder = gem.getCraftingRemainder().create();
            return ItemStack.matches(original, gem) && remainder.getDamageValue() == 1
                    && remainder.get(DataComponents.CUSTOM_DATA).copyTag().getStringOr("fixture", "").equals("kept");
        });
        check("classic_catalyst_ten_remainders_then_consumed", () -> {
            ItemStack state = ritual.result();
            // Starting from a fresh gem, each remainder must have damage 1, then 2, and so on to
            // 10, and the tenth state must have no remainder left.
            for (int damage = 1; damage <= 10; damage++) {
                ItemStackTemplate template = state.getCraftingRemainder();
                if (template == null) return false; state = template.create();
                if (state.isEmpty() || state.getDamageValue() != damage) return false;
            }
            return state.getCraftingRemainder() == null;
        });
        // The 3x3 grid, read row by row, is rotten flesh around a central book, with iron ingots
        // at the top-right and bottom-right.
        ArrayList<ItemStack> grid = new ArrayList<>();
        for (Item item : List.of(Items.ROTTEN_FLESH, Items.ROTTEN_FLESH, Items.IRON_INGOT,
                Items.ROTTEN_FLESH, Items.BOOK, Items.ROTTEN_FLESH, Items.ROTTEN_FLESH,
                Items.ROTTEN_FLESH, Items.IRON_INGOT)) grid.add(new ItemStack(item));
        CraftingInput input = CraftingInput.of(3, 3, grid);
        // orElseThrow turns a missing recipe into a recorded failure through check.
        check("original_necronomicon_recipe_found_in_native_manager", () -> server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, server.overworld()).orElseThrow().value()
                .assemble(input).is(NativeAbyssalPort.BOOKS.get(0).get()));
        check("survival_crafted_necronomicon_starts_without_free_energy", () -> {
            ItemStack book = server.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, server.overworld())
                    .orElseThrow().value().assemble(input);
            // The crafted book must be a single item with zero stored potential energy.
            return book.getCount() == 1 && NativePotentialEnergy.get(book) == 0.0F;
        });
        check("wrong_book_crafting_center_rejected", () -> {
            // With a diamond in the centre, the grid must either match no recipe or match one that
            // does not produce the first book.
            ArrayList<ItemStack> wrongGrid = new ArrayList<>(grid); wrongGrid.set(4, new ItemStack(Items.DIAMOND));
            CraftingInput wrong = CraftingInput.of(3, 3, wrongGrid);
            return server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, wrong, server.overworld())
                    .map(holder -> !holder.value().assemble(wrong).is(NativeAbyssalPort.BOOKS.get(0).get())).orElse(true);
        });
        check("transmutation_output_copies_do_not_alias", () -> {
            // Damaging one result must not affect the next call, showing that result() hands out a
            // separate stack each time.
            ItemStack first = ritual.result(); first.setDamageValue(6);
            return ritual.result().getDamageValue() == 0;
        });
        check("native_workbench_cannot_repair_classic_no_repair_catalyst", () -> {
            // Two damaged catalysts must not match the vanilla repair recipe, while the next check
            // requires two damaged iron swords to match, so the exclusion applies to the catalyst
            // alone.
            ItemStack catalyst = ritual.result(); catalyst.setDamageValue(7);
            CraftingInput repair = CraftingInput.of(2, 1, List.of(catalyst, catalyst.copy()));
            return !RepairItemRecipe.INSTANCE.matches(repair, server.overworld());
        });
        check("native_workbench_other_items_still_repair", () -> {
            ItemStack item = new ItemStack(Items.IRON_SWORD); item.setDamageValue(7);
            return RepairItemRecipe.INSTANCE.matches(CraftingInput.of(2, 1, List.of(item, item.copy())), server.overworld());
        });
        LinkedHashMap<String, Object> report = new LinkedHashMap<>(); report.put("checked_at", Instant.now().toString());
        // passed requires both an empty error list and no false value in the map.
        report.put("checks", checks); report.put("errors", errors); report.put("passed", errors.isEmpty() && !checks.containsValue(false));
        // Counts the transmutation plus every entry in the progression rules' rituals array.
        report.put("original_recipes_registered", 1 + NativeEnergyProgression.RULES.getAsJsonArray("rituals").size());
        report.put("full_abyssalcraft_port_complete", false);
        // Any I/O failure is rethrown unchecked, so the caller sees a failed report write.
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-original-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    private NativeOriginalChecks() {}
}
