/*
 * The server side of the recipe diagnostics. /recipes (from the console or a player) and the
 * client's /recipes_client request both answer through answer():
 *   (none)      recipe counts and usage
 *   conflicts   crafting recipes from different namespaces that collide on the same grid
 *   furnace     how many smelting recipes changed since the baseline (commands.recipes.furnace)
 *   containers  crafting containers detected and not detected
 *   selected    the recipe the player has chosen in the open crafting menu
 *   <id>        one recipe: type, output and grid; an unknown id gets the nearest known one
 */
package hu.belnevik.qol.recipes;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Answers recipe diagnostics for both the /recipes command and a client request, and both paths
 * build their reply through answer. They differ only in where the furnace-tracking flag comes from
 * and in how the lines are delivered. run takes the flag from the shared settings and sends each
 * line as command feedback, while clientRequest takes the flag from the caller and passes the
 * whole list to a callback. answer takes one snapshot of the recipes, dispatches on the lowercased
 * option and gives anything unrecognised to describe. describe either prints one recipe or
 * suggests the nearest known id. No state is kept between calls.
 */
public final class YarcfCommands {
    public static void registerServer(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Without an argument the option is the empty string, which answer treats the same as
        // help.
        dispatcher.register(Commands.literal("recipes")
                .executes(context -> run(context.getSource(), ""))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), StringArgumentType.getString(context, "args")))));
    }

    private static int run(CommandSourceStack source, String arguments) {
        List<Component> lines = answer(source.getServer(), source.getPlayer(), arguments,
                RecipeChoices.settings.furnaceTracking());
        lines.forEach(line -> source.sendSuccess(() -> line, false));
        // The line count becomes the command result. Every branch of answer adds at least one
        // line, so a successful run is never 0.
        return lines.size();
    }

    public static void clientRequest(ServerPlayer player, String arguments, boolean furnaceTracking,
            Consumer<List<Component>> reply) {
        // The server is reached through the player's level, and the reply gets all lines in one
        // call.
        reply.accept(answer(player.level().getServer(), player, arguments, furnaceTracking));
    }

    /** The reply lines; player is null for the console. */
    public static List<Component> answer(MinecraftServer server, ServerPlayer player, String arguments,
            boolean furnaceTracking) {
        // Only the switch lowercases the option. describe still receives the stripped text with
        // its original case.
        String option = arguments.strip();
        Level level = server.overworld();
        List<Component> lines = new ArrayList<>();
        // One copy is shared by every branch, so the counts and pair checks all see the same
        // recipe set.
        List<RecipeHolder<?>> recipes = List.copyOf(server.getRecipeManager().getRecipes());
        switch (option.toLowerCase(Locale.ROOT)) {
            case "", "help" -> {
                // Only the crafting and smelting types are counted, so the total can exceed their
                // sum.
                long crafting = recipes.stream().filter(r -> r.value().getType() == RecipeType.CRAFTING).count();
                long smelting = recipes.stream().filter(r -> r.value().getType() == RecipeType.SMELTING).count();
                lines.add(Component.literal(recipes.size() + " recipes: " + crafting + " crafting, " + smelting + " smelting"));
                lines.add(Component.literal("/recipes [conflicts|furnace|containers|selected|<recipe id>]"));
            }
            case "furnace" -> {
                // With tracking off the count is reported as 0 without comparing anything. A
                // player uses the client comparison, and the console uses the server-wide one.
                int changed = !furnaceTracking ? 0
                        : player != null ? FurnaceTracking.compareClient(player) : FurnaceTracking.compare(server);
                lines.add(Component.translatable("commands.recipes.furnace", changed));
            }
            case "conflicts" -> {
                List<RecipeHolder<?>> crafting = recipes.stream()
                        .filter(r -> r.value().getType() == RecipeType.CRAFTING).toList();
                List<Component> found = new ArrayList<>();
                // Each unordered pair is checked once because j starts after i. For example, 100
                // crafting recipes make 100·99/2 = 4950 calls to conflict.
                for (int i = 0; i < crafting.size(); i++)
                    for (int j = i + 1; j < crafting.size(); j++)
                        if (RecipeInspection.conflict(crafting.get(i), crafting.get(j), level))
                            found.add(Component.literal(crafting.get(i).id().identifier() + " <-> "
                                    + crafting.get(j).id().identifier()));
                // The count line comes first, followed by one line per pair.
                lines.add(Component.literal(found.size() + " conflicting recipe pairs"));
                lines.addAll(found);
            }
            case "containers" -> {
                lines.add(Component.literal("Detected: " + String.join(", ", CraftingSpaces.containers(true))));
                lines.add(Component.literal("Not detected: " + String.join(", ", CraftingSpaces.containers(false))));
            }
            // The console has no player, so it gets a fixed message instead of a lookup.
            case "selected" -> lines.add(Component.literal(player == null ? "Only a player has a selection"
                    : RecipeChoices.chosenRecipe(player).map(r -> "Selected: " + r.id().identifier())
                            .orElse("No recipe selected")));
            default -> describe(server, level, option, recipes, lines);
        }
        return lines;
    }

    private static void describe(MinecraftServer server, Level level, String option, List<RecipeHolder<?>> recipes,
            List<Component> lines) {
        // tryParse gives null for text that is not a valid id, which leads straight to the
        // suggestion path.
        Identifier id = Identifier.tryParse(option);
        Optional<RecipeHolder<?>> found = id == null ? Optional.empty()
                : server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, id));
        if (found.isEmpty()) {
            // Keeps the text after the last slash and then after the first colon. For example,
            // "mymod:tools/iron_axe" becomes "iron_axe", and so does "mymod:iron_axe".
            String leaf = option.substring(option.lastIndexOf('/') + 1);
            leaf = leaf.substring(leaf.indexOf(':') + 1);
            // The short name is compared against the full id strings of every recipe in the
            // snapshot.
            Optional<String> nearest = RecipeSuggestions.nearest(
                    recipes.stream().map(r -> r.id().identifier().toString()).toList(), leaf);
            lines.add(Component.literal("Unknown recipe " + option
                    + nearest.map(name -> "; did you mean " + name + "?").orElse("")));
            return;
        }
        Recipe<?> recipe = found.get().value();
        ItemStack output = RecipeInspection.output(recipe, level);
        lines.add(Component.literal(found.get().id().identifier() + " ("
                + BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()) + ")"));
        // An empty output prints "none" instead of a count of 0.
        lines.add(Component.literal("Output: " + (output.isEmpty() ? "none"
                : output.getCount() + " " + BuiltInRegistries.ITEM.getKey(output.getItem()))));
        List<String> grid = new ArrayList<>();
        // Each slot shows the first item its ingredient lists, or "-" when the slot is empty or
        // its ingredient lists no item.
        for (Optional<Ingredient> slot : RecipeInspection.grid(recipe))
            grid.add(slot.flatMap(ingredient -> ingredient.items().findFirst())
                    .map(item -> BuiltInRegistries.ITEM.getKey(item.value()).toString()).orElse("-"));
        lines.add(Component.literal("Grid: " + String.join(", ", grid)));
    }

    private YarcfCommands() {}
}
