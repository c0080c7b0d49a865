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

    /**
     * Minecraft's cooking recipes also keep a group, a book category and a per-recipe cookingtime,
     * which defaults to 200 ticks.
     */
    private final float experience;

    /** The data form: ingredient, result and experience (the cooking time is the furnace's). */
    public static final com.mojang.serialization.MapCodec<SmeltingRecipe> MAP_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(recipe -> recipe.input),
            ItemStack.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            com.mojang.serialization.Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(SmeltingRecipe::experience)
    ).apply(instance, SmeltingRecipe::new));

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

    @Override public RecipeSerializer<SmeltingRecipe> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(List.of(input)); }

    @Override
    public List<RecipeDisplay> display() {
        // Minecraft returns a FurnaceRecipeDisplay holding the ingredient, fuel, result and
        // furnace station.
        return List.of(new RecipeDisplay.Simple(new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
