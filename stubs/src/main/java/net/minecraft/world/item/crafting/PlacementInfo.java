// Stand-in for Minecraft's PlacementInfo: a recipe's ingredients and, per grid slot, which
// ingredient goes there (-1 for an empty slot).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public final class PlacementInfo {
    private final List<Ingredient> ingredients;
    private final IntList slotsToIngredientIndex;

    /** A recipe the recipe book cannot fill into a grid. */
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), new IntArrayList());

    private PlacementInfo(List<Ingredient> ingredients, IntList slotsToIngredientIndex) {
        this.ingredients = ingredients;
        this.slotsToIngredientIndex = slotsToIngredientIndex;
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        IntList slots = new IntArrayList();
        for (int i = 0; i < ingredients.size(); i++) slots.add(i);
        return new PlacementInfo(List.copyOf(ingredients), slots);
    }

    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> grid) {
        List<Ingredient> ingredients = new ArrayList<>();
        IntList slots = new IntArrayList();
        for (Optional<Ingredient> slot : grid) {
            if (slot.isPresent()) {
                slots.add(ingredients.size());
                ingredients.add(slot.get());
            } else slots.add(-1);
        }
        return new PlacementInfo(List.copyOf(ingredients), slots);
    }

    public List<Ingredient> ingredients() { return ingredients; }

    public IntList slotsToIngredientIndex() { return slotsToIngredientIndex; }
}
