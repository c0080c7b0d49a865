// Stand-in for Minecraft's AbstractRecipeBookScreen: a container screen with a recipe book and its toggle button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBook, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBook;
    }

    @Override protected void init() {
        super.init();
        recipeBookComponent.init(width, height, minecraft, false);
        initButton();
    }

    /** Adds the button that opens and closes the recipe book. */
    protected void initButton() {
        addRenderableWidget(new ImageButton(leftPos + 5, height / 2 - 49, 20, 18, button -> recipeBookComponent.toggleVisibility()));
    }

    public RecipeBookComponent<?> getRecipeBookComponent() { return recipeBookComponent; }
}
