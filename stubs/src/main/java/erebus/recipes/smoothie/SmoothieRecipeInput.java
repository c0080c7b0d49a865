// Stand-in for erebus' SmoothieRecipeInput: the smoothie maker's four tanks and five item slots.
package erebus.recipes.smoothie;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraftforge.fluids.FluidStack;

public record SmoothieRecipeInput(List<FluidStack> tanks, List<ItemStack> items) implements RecipeInput {
    @Override public ItemStack getItem(int index) { return items.get(index); }

    @Override public int size() { return items.size(); }
}
