// Stand-in for Minecraft's CraftingBookCategory: the recipe-book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory implements net.minecraft.util.StringRepresentable {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
