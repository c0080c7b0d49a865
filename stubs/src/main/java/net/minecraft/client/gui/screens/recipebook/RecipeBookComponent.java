// Stand-in for Minecraft's RecipeBookComponent: the recipe book panel beside a crafting screen.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public abstract class RecipeBookComponent<T extends AbstractContainerMenu> {
    protected final T menu;
    private boolean visible;
    private int width, height;

    protected RecipeBookComponent(T menu) {
        this.menu = menu;
    }

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow) {
        this.width = width;
        this.height = height;
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void toggleVisibility() { setVisible(!isVisible()); }

    public void tick() {}

    public void recipesUpdated() {}

    /** Shows the recipe's ingredients as ghosts in the grid (nothing is drawn by the stand-in). */
    public void fillGhostRecipe(RecipeDisplay display) {}
}
