// Stand-in for Minecraft's ResultContainer: the one-slot crafting result and the recipe that made it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer implements Container, RecipeCraftingHolder {
    private ItemStack result = ItemStack.EMPTY;
    private RecipeHolder<?> recipeUsed;

    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return result.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return result; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = result;
        result = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, 1); }

    @Override public void setItem(int slot, ItemStack stack) { result = stack; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { result = ItemStack.EMPTY; }
    @Override public void setRecipeUsed(RecipeHolder<?> recipe) { recipeUsed = recipe; }
    @Override public RecipeHolder<?> getRecipeUsed() { return recipeUsed; }
}
