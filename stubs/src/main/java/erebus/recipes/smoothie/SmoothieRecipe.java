// Stand-in for erebus' SmoothieRecipe: ingredients in the item slots plus fluids in the tanks make a smoothie.
package erebus.recipes.smoothie;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.fluids.FluidStack;

public record SmoothieRecipe(List<Ingredient> ingredients, List<FluidStack> fluids, ItemStack result) implements Recipe<SmoothieRecipeInput> {
    /** Which slot each ingredient is taken from (-1: missing). */
    public int[] itemConsumption(SmoothieRecipeInput input) {
        int[] slots = new int[ingredients.size()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
            for (int slot = 0; slot < input.size(); slot++) if (ingredients.get(i).test(input.getItem(slot))) { slots[i] = slot; break; }
        }
        return slots;
    }

    /** Which tank each fluid is taken from (-1: missing or short). */
    public int[] fluidAssignments(SmoothieRecipeInput input) {
        int[] tanks = new int[fluids.size()];
        for (int i = 0; i < tanks.length; i++) {
            tanks[i] = -1;
            for (int tank = 0; tank < input.tanks().size(); tank++) {
                FluidStack present = input.tanks().get(tank);
                if (present.getFluid() == fluids.get(i).getFluid() && present.getAmount() >= fluids.get(i).getAmount()) { tanks[i] = tank; break; }
            }
        }
        return tanks;
    }

    @Override public boolean matches(SmoothieRecipeInput input, Level level) {
        for (int slot : itemConsumption(input)) if (slot < 0) return false;
        for (int tank : fluidAssignments(input)) if (tank < 0) return false;
        return true;
    }

    @Override public ItemStack assemble(SmoothieRecipeInput input) { return result.copy(); }

    @SuppressWarnings("unchecked")
    @Override public RecipeType<SmoothieRecipe> getType() {
        return (RecipeType<SmoothieRecipe>) BuiltInRegistries.RECIPE_TYPE.getValue(Identifier.fromNamespaceAndPath("erebus", "smoothie"));
    }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
}
