/*
 * Turns the client's synced recipe map into infusion table displays. read keeps only
 * InfusionTableRecipe holders, sorts them by id string for a stable order, and converts each
 * through display, dropping those that yield nothing. An enchanting recipe tries every item its
 * enchantment supports as a target, while any other recipe tries its single input. Each candidate
 * is passed to the recipe's own assemble with otherwise empty reagent slots, and only non-empty
 * results are kept, so the targets and results lists grow together and stay index-paired.
 */
package hu.belnevik.hexxit26.jei.aoa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import mezz.jei.common.Internal;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.tslat.aoa3.crafting.recipes.InfusionTableRecipe;
import net.tslat.aoa3.port.recipe.StationInputs;

final class AoaInfusionRecipes {

    record Display(Identifier id, List<ItemStack> targets, List<Ingredient> reagents,
            List<ItemStack> results, int level, int xpMin, int xpMaxExclusive, boolean imbuing) {}

    static List<Display> read() {
        // Before the client has received synced recipes the category gets an empty list rather
        // than failing.
        if (!Internal.hasClientSyncedRecipes()) {
            return List.of();
        }
        return Internal.getClientSyncedRecipes().values().stream()
            .filter(holder -> holder.value() instanceof InfusionTableRecipe)
            .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
            .map(AoaInfusionRecipes::display)
            .flatMap(Optional::stream)
            .toList();
    }

    private static Optional<Display> display(RecipeHolder<?> holder) {
        // read only passes holders already filtered to InfusionTableRecipe, so this cast holds for
        // every call.
        InfusionTableRecipe recipe = (InfusionTableRecipe) holder.value();
        List<ItemStack> targets = new ArrayList<>();
        List<ItemStack> results = new ArrayList<>();

        if (recipe.isEnchanting()) {
            // An enchanting recipe without an infusion throws here, and that aborts the whole
            // read.
            Enchantment enchantment = recipe.infusion().orElseThrow().enchantment().value();
            for (Holder<Item> item : enchantment.getSupportedItems()) {
                addPair(recipe, new ItemStack(item.value()), targets, results);
            }
        } else {
            addPair(recipe, recipe.input().orElseThrow().create(), targets, results);
        }

        // A recipe where no candidate assembled a result is left out of JEI entirely.
        if (targets.isEmpty()) {
            return Optional.empty();
        }
        // The xp bounds are passed unchanged; the category turns the exclusive maximum into the
        // value it shows.
        return Optional.of(new Display(
            holder.id().identifier(),
            List.copyOf(targets),
            recipe.ingredients(),
            List.copyOf(results),
            recipe.getInfusionReq(),
            recipe.getMinXp(),
            recipe.getMaxXp(),
            recipe.isEnchanting()));
    }

    private static void addPair(InfusionTableRecipe recipe, ItemStack input,
            List<ItemStack> targets, List<ItemStack> results) {
        // Slot 0 holds the target; the reagent slots stay empty
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(10, ItemStack.EMPTY));
        // The target is cut to a count of one, and that copy is both what assemble sees and what
        // the target slot shows.
        grid.set(0, input.copyWithCount(1));
        ItemStack result = recipe.assemble(new StationInputs.Infusion(grid));
        if (!result.isEmpty()) {
            // grid.getFirst() is the count-one copy, not the caller's stack. It is added only
            // together with its result, which keeps both lists the same length.
            targets.add(grid.getFirst());
            results.add(result);
        }
    }

    private AoaInfusionRecipes() {}
}
