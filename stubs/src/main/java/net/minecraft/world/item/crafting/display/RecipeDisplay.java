// Stand-in for Minecraft's RecipeDisplay: how a recipe is shown, here its result slot.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();

    record Simple(SlotDisplay result) implements RecipeDisplay {}
}
