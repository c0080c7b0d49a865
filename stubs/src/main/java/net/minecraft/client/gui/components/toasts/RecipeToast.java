// Stand-in for Minecraft's RecipeToast: recipes unlocked, shown with a title.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class RecipeToast extends SimpleToast {
    public RecipeToast(Component title) {
        super("recipe", title, 5000L);
    }
}
