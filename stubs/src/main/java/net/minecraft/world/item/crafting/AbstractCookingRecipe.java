// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result, with its
// experience and cooking time.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient input, ItemStack result, float experience, int cookingTime) {
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public Ingredient input() { return input; }

    public float experience() { return experience; }

    public int cookingTime() { return cookingTime; }

    @Override public boolean matches(SingleRecipeInput stack, Level level) { return input.test(stack.item()); }

    @Override public ItemStack assemble(SingleRecipeInput stack) { return result.copy(); }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(List.of(input)); }
}
