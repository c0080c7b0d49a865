// Stand-in for Minecraft's TransmuteRecipe ("minecraft:crafting_transmute"): one input item and one
// material in any two slots make the result item, which keeps the input's components (a dyed
// shulker box keeps its contents).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public class TransmuteRecipe implements CraftingRecipe {
    private final Ingredient input, material;
    private final ItemStack result;

    public TransmuteRecipe(Ingredient input, Ingredient material, ItemStack result) {
        this.input = input;
        this.material = material;
        this.result = result;
    }

    /** The data-pack form: input, material and result (other fields such as category are not kept). */
    public static final com.mojang.serialization.MapCodec<TransmuteRecipe> MAP_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC.fieldOf("input").forGetter(recipe -> recipe.input),
            Ingredient.CODEC.fieldOf("material").forGetter(recipe -> recipe.material),
            ItemStack.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, TransmuteRecipe::new));

    /** The grid's stack that matches the input, when the grid holds exactly it and one material. */
    private ItemStack inputStack(CraftingInput grid) {
        if (grid.ingredientCount() != 2) return ItemStack.EMPTY;
        ItemStack found = ItemStack.EMPTY;
        boolean hasMaterial = false;
        for (ItemStack stack : grid.items()) {
            if (stack.isEmpty()) continue;
            if (found.isEmpty() && input.test(stack)) found = stack;
            else if (!hasMaterial && material.test(stack)) hasMaterial = true;
            else return ItemStack.EMPTY;
        }
        return hasMaterial ? found : ItemStack.EMPTY;
    }

    @Override public boolean matches(CraftingInput grid, Level level) { return !inputStack(grid).isEmpty(); }

    @Override
    public ItemStack assemble(CraftingInput grid) {
        ItemStack from = inputStack(grid);
        if (from.isEmpty()) return ItemStack.EMPTY;
        ItemStack out = from.transmuteCopy(result.getItem(), result.getCount());
        out.applyComponents(result.getComponentsPatch());
        return out;
    }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.TRANSMUTE; }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(List.of(input, material)); }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(new RecipeDisplay.Simple(new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
