// Stand-in for JEI's IRecipeSlotBuilder: fills one recipe slot and sets its look and tooltip.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder add(ItemStack stack);
    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);
    IRecipeSlotBuilder addIngredients(Ingredient ingredient);
    IRecipeSlotBuilder addFluidStack(Fluid fluid);
    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setSlotName(String name);
    IRecipeSlotBuilder setOutputSlotBackground();
    IRecipeSlotBuilder addRichTooltipCallback(RichTooltipCallback callback);

    interface RichTooltipCallback { void onRichTooltip(IRecipeSlotView slot, ITooltipBuilder tooltip); }
}
