// Stand-in for Minecraft's BrewingRecipe: a bottle plus a reagent brews into an output bottle.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public record BrewingRecipe(Ingredient input, Ingredient reagent, ItemStackTemplate output) implements Recipe<BrewingRecipe.Input> {
    public static final RecipeType<BrewingRecipe> TYPE = RecipeType.register("brewing");

    /** The bottle and the reagent. */
    public record Input(ItemStack bottle, ItemStack reagent) implements RecipeInput {
        @Override public ItemStack getItem(int index) { return index == 0 ? bottle : reagent; }
        @Override public int size() { return 2; }
    }

    public Ingredient getReagent() { return reagent; }
    public ItemStackTemplate getOutput() { return output; }

    public boolean matches(BrewingInput input) { return this.input.test(input.input()) && reagent.test(input.reagent()); }
    public ItemStack assemble(BrewingInput input) { return output.create(); }
    @Override public boolean matches(Input input, Level level) { return this.input.test(input.bottle()) && reagent.test(input.reagent()); }
    @Override public ItemStack assemble(Input input) { return output.create(); }
    @Override public RecipeType<BrewingRecipe> getType() { return TYPE; }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
}
