// Stand-in for Minecraft's RecipeManager: the server's recipes by id, in the order they were added.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    /** Adds or replaces a recipe (what loading a datapack recipe does). */
    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    /**
     * Reads data/<ns>/recipe/<path>.json through the recipe codec (the "type" names the serializer);
     * a file that does not decode is reported and left out, as the game does.
     */
    public void loadFrom(net.minecraft.server.packs.resources.ResourceManager resources, net.minecraft.core.HolderLookup.Provider registries) {
        var ops = registries.createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE);
        for (var entry : resources.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            var file = entry.getKey();
            var id = net.minecraft.resources.Identifier.fromNamespaceAndPath(file.getNamespace(), file.getPath().substring("recipe/".length(), file.getPath().length() - 5));
            try (var reader = new java.io.InputStreamReader(entry.getValue().open(), java.nio.charset.StandardCharsets.UTF_8)) {
                var json = com.google.gson.JsonParser.parseReader(reader);
                var result = net.minecraftforge.common.crafting.conditions.ConditionCodec.wrap(Recipe.DIRECT_CODEC).parse(ops, json);
                if (result.result().isPresent() && result.result().get().isEmpty()) continue; // its condition is not met
                if (result.result().isPresent())
                    add(new RecipeHolder<>(ResourceKey.create(net.minecraft.core.registries.Registries.RECIPE, id), result.result().get().get()));
                else System.err.println("[host] recipe " + id + " left out: " + result);
            } catch (Exception e) {
                System.err.println("[host] recipe " + id + " left out: " + e);
            }
        }
    }

    public void remove(ResourceKey<Recipe<?>> id) {
        recipes.remove(id);
    }

    public Collection<RecipeHolder<?>> getRecipes() { return List.copyOf(recipes.values()); }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> id) { return Optional.ofNullable(recipes.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
            Level level) {
        for (RecipeHolder<?> holder : recipes.values())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }

    /** A lookup of one recipe type that remembers its last match. */
    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, net.minecraft.server.level.ServerLevel level);
    }

    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return (input, level) -> level.getServer().getRecipeManager().getRecipeFor(type, input, level);
    }
}
