// Stand-in for JEI's Internal: the recipes the client received from the server (JEI is absent, so none).
package mezz.jei.common;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class Internal {
    public static boolean hasClientSyncedRecipes() { return false; }

    public static Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> getClientSyncedRecipes() { return Map.of(); }

    private Internal() {}
}
