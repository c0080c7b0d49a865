// Stand-in for Minecraft's NormalCraftingRecipe: a data-driven crafting recipe with its common and
// book info; its placement info is built once from the subclass.
package net.minecraft.world.item.crafting;

public abstract class NormalCraftingRecipe implements CraftingRecipe {
    protected final Recipe.CommonInfo commonInfo;
    protected final CraftingRecipe.CraftingBookInfo bookInfo;
    private PlacementInfo placementInfo;

    protected NormalCraftingRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo) { this.commonInfo = commonInfo; this.bookInfo = bookInfo; }

    protected abstract PlacementInfo createPlacementInfo();

    public abstract RecipeSerializer<? extends NormalCraftingRecipe> getSerializer();

    @Override public final PlacementInfo placementInfo() {
        if (placementInfo == null) placementInfo = createPlacementInfo();
        return placementInfo;
    }

    public String group() { return bookInfo.group(); }

    public boolean showNotification() { return commonInfo.showNotification(); }
}
