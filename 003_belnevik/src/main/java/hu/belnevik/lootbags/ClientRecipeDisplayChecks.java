/*
 * Calls display() on every recipe the server has loaded and records each one that throws, with its
 * id, class, error text and stack trace. A recipe typed CRAFTING must also be a CraftingRecipe
 * instance, or it is recorded as a failure. The results and counts are written as pretty-printed
 * JSON to qa/lootbags-client-display.json, and then the server is halted whether or not the write
 * succeeds.
 */
package hu.belnevik.lootbags;

import com.google.gson.GsonBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

final class ClientRecipeDisplayChecks {
    static void run(MinecraftServer server) {
        ArrayList<Map<String, Object>> errors = new ArrayList<>();
        int recipeCount = 0;
        int craftingCount = 0;
        // Every holder is counted, including those that later fail, so recipe_count is the full
        // number of loaded recipes.
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            recipeCount++;
            Recipe<?> recipe = holder.value();
            try {
                if (recipe.getType() == RecipeType.CRAFTING) {
                    craftingCount++;
                    if (!(recipe instanceof CraftingRecipe)) {
                        throw new IllegalStateException("CRAFTING recipe is not CraftingRecipe");
                    }
                }
                recipe.display();
            } catch (Throwable error) {
                StringWriter stack = new StringWriter();
                error.printStackTrace(new PrintWriter(stack));
                errors.add(Map.of("id", holder.id().identifier().toString(), "class",
                    recipe.getClass().getName(), "error", error.toString(), "stack", stack.toString()));
            }
        }
        // Both "passed" and the single named check come from the same test. For example, two
        // failing recipes make both false, and errors then holds two maps.
        Map<String, Object> result = Map.of("passed", errors.isEmpty(), "checks", Map.of(
            "all_full_pack_recipe_displays_safe", errors.isEmpty()), "errors", errors,
            "recipe_count", recipeCount, "crafting_count", craftingCount);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/lootbags-client-display.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(result) + "\n");
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        } finally {
            // Halting in finally stops the server even when the write fails. The wrapped
            // IllegalStateException still propagates after the halt call returns.
            server.halt(false);
        }
    }

    private ClientRecipeDisplayChecks() {}
}
