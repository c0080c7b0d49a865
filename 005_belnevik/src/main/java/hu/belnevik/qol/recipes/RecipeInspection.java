/*
 * Static helpers that read a recipe's displayed result, its slot layout and the grid size it
 * needs, and combine them to decide whether two recipes from different namespaces collide.
 * conflict runs the cheap checks first and only then fills a StackedItemContents with one recipe's
 * items to test whether the other can be crafted from them, in both directions.
 */
package hu.belnevik.qol.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;

public final class RecipeInspection {
    /** The first non-empty stack the recipe displays as its result. */
    public static ItemStack output(final Recipe<?> recipe, final Level level) {
        // Displays are resolved against the level. The first non-empty result wins, and a recipe
        // without one gives ItemStack.EMPTY.
        final var context = SlotDisplayContext.fromLevel(level);
        for (final var display : recipe.display()) {
            final var stack = display.result().resolveForFirstStack(context);
            if (!stack.isEmpty()) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** One optional ingredient per grid slot. */
    public static List<Optional<Ingredient>> grid(final Recipe<?> recipe) {
        final var placement = recipe.placementInfo();
        final var grid = new ArrayList<Optional<Ingredient>>();
        // A negative index marks an empty slot, so indices [0, -1, 1] give [ingredient 0, empty,
        // ingredient 1]. The returned list is unmodifiable.
        for (final int index : placement.slotsToIngredientIndex()) {
            grid.add(index < 0 ? Optional.empty() : Optional.of(placement.ingredients().get(index)));
        }
        return List.copyOf(grid);
    }

    public static boolean emptyIngredients(final Recipe<?> recipe) {
        final var ingredients = recipe.placementInfo().ingredients();
        // True when there are no ingredients, or when each one is empty, accepts an empty stack or
        // offers only air.
        return ingredients.isEmpty()
                || ingredients.stream().allMatch(i -> i.isEmpty()
                || i.test(ItemStack.EMPTY)
                || i.items().allMatch(item -> item.value() == Items.AIR));
    }

    public static boolean canFit(final Recipe<?> recipe, final int w, final int h) {
        if (w <= 0 || h <= 0) return false;
        // Shaped recipes compare their own width and height, while others compare their ingredient
        // count with the area, computed as long to avoid int overflow. Non-positive sizes never
        // fit, so sameSpace may probe a width or height of zero.
        return recipe instanceof IShapedRecipe<?> shaped
                ? shaped.getRecipeWidth() <= w && shaped.getRecipeHeight() <= h
                : recipe.placementInfo().ingredients().size() <= (long) w * h;
    }

    public static boolean sameSpace(final Recipe<?> a, final Recipe<?> b) {
        if (a instanceof IShapedRecipe<?> sa) {
            final int w = sa.getRecipeWidth(), h = sa.getRecipeHeight();
            // A shaped 2x2 matches anything that fits 2x2 but neither 1x2 nor 2x1. A shapeless
            // recipe with 3 or 4 ingredients qualifies, and one with 2 does not.
            return b instanceof IShapedRecipe<?> sb
                    ? w == sb.getRecipeWidth() && h == sb.getRecipeHeight()
                    : canFit(b, w, h) && !canFit(b, w - 1, h) && !canFit(b, w, h - 1);
        }
        if (b instanceof IShapedRecipe<?> sb) {
            final int w = sb.getRecipeWidth(), h = sb.getRecipeHeight();
            return canFit(a, w, h) && !canFit(a, w - 1, h) && !canFit(a, w, h - 1);
        }
        // When neither recipe is shaped, they are compared at the first size, scanning width in
        // the outer loop, where either fits. With 3 ingredients against 4 they differ at 1x3 and
        // the result is false. If nothing fits up to 9x9 the result is true.
        for (int w = 1; w < 10; w++)
            for (int h = 1; h < 10; h++) {
                if (canFit(a, w, h) != canFit(b, w, h)) return false;
                if (canFit(a, w, h)) return true;
            }
        return true;
    }

    /**
     * Whether two recipes from different namespaces, with different outputs and the same grid space,
     * can each be crafted from the other's ingredients using the same items.
     */
    public static boolean conflict(final RecipeHolder<?> first, final RecipeHolder<?> second, final Level level) {
        if (first.id().identifier().getNamespace().equals(second.id().identifier().getNamespace())
                || emptyIngredients(first.value()) || emptyIngredients(second.value())
                || ItemStack.matches(output(first.value(), level), output(second.value(), level))
                || !sameSpace(first.value(), second.value())) {
            return false;
        }

        final var counter = new StackedItemContents();
        final var firstUsed = new ArrayList<Holder<Item>>();
        final var secondUsed = new ArrayList<Holder<Item>>();

        // Each ingredient adds one stack of every item it allows, and the callback collects the
        // items the match uses.
        account(counter, first.value());
        if (!counter.canCraft(second.value(), secondUsed::add)) return false;

        // The counter is cleared so the reverse test sees only the second recipe's items. The two
        // used-item lists must then be equal, order included.
        counter.clear();
        account(counter, second.value());
        return counter.canCraft(first.value(), firstUsed::add)
                && firstUsed.equals(secondUsed);
    }

    private static void account(final StackedItemContents counter, final Recipe<?> recipe) {
        for (final var ingredient : recipe.placementInfo().ingredients()) {
            ingredient.items().forEach(item -> counter.accountStack(new ItemStack(item.value())));
        }
    }

    private RecipeInspection() {

    }
}
