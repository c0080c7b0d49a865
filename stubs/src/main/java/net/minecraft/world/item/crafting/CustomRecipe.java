// Stand-in for Minecraft's CustomRecipe: a crafting recipe whose matching is code, not data; not placeable from the book.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(java.util.List.of()); }

    @Override public boolean isSpecial() { return true; }

    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
