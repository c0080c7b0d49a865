// Stand-in for Minecraft's BrewingInput: the bottle and the reagent a brewing recipe is checked against.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record BrewingInput(ItemStack input, ItemStack reagent) implements RecipeInput {
    @Override public ItemStack getItem(int index) { return index == 0 ? input : reagent; }

    @Override public int size() { return 2; }
}
