// Stand-in for Minecraft's SmeltingRecipe: one ingredient smelted into a result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStack result;

    private final float experience;

    public SmeltingRecipe(Ingredient input, ItemStack result) { this(input, result, 0.0F); }

    public SmeltingRecipe(Ingredient input, ItemStack result, float experience) {
        this.input = input;
        this.result = result;
        this.experience = experience;
    }

    public float experience() { return experience; }

    @Override public boolean matches(SingleRecipeInput stack, Level level) { return input.test(stack.item()); }

    @Override public ItemStack assemble(SingleRecipeInput stack) { return result.copy(); }

    @Override public RecipeType<SmeltingRecipe> getType() { return RecipeType.SMELTING; }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(List.of(input)); }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(new RecipeDisplay.Simple(new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
