// Stand-in for Minecraft's ServerRecipeBook: the recipes a player has unlocked.
package net.minecraft.stats;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook extends RecipeBook {
    /** The saved form: settings, known recipes and recipes still highlighted as new. */
    public record Packed(RecipeBookSettings settings, java.util.List<ResourceKey<Recipe<?>>> known, java.util.List<ResourceKey<Recipe<?>>> highlight) {}

    private final Set<ResourceKey<Recipe<?>>> highlight = new HashSet<>();
    private final Set<ResourceKey<Recipe<?>>> known = new HashSet<>();

    public boolean contains(ResourceKey<Recipe<?>> recipe) { return known.contains(recipe); }

    public void add(ResourceKey<Recipe<?>> recipe) { known.add(recipe); }

    public void remove(ResourceKey<Recipe<?>> recipe) { known.remove(recipe); }

    public void addHighlight(ResourceKey<Recipe<?>> recipe) { highlight.add(recipe); }

    public void removeHighlight(ResourceKey<Recipe<?>> recipe) { highlight.remove(recipe); }

    /** Unlocks the recipes; returns how many were new. */
    public int addRecipes(java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes, net.minecraft.server.level.ServerPlayer player) {
        int added = 0;
        for (var recipe : recipes) if (known.add(recipe.id())) { highlight.add(recipe.id()); added++; }
        return added;
    }

    public int removeRecipes(java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes, net.minecraft.server.level.ServerPlayer player) {
        int removed = 0;
        for (var recipe : recipes) if (known.remove(recipe.id())) { highlight.remove(recipe.id()); removed++; }
        return removed;
    }

    /** The book sent to a joining player's client (the stand-in sends no packet for it). */
    public void sendInitialRecipeBook(net.minecraft.server.level.ServerPlayer player) {
    }

    public void copyOverData(ServerRecipeBook other) {
        known.clear(); known.addAll(other.known);
        highlight.clear(); highlight.addAll(other.highlight);
        setBookSettings(other.getBookSettings());
    }

    public Packed pack() {
        return new Packed(getBookSettings(), java.util.List.copyOf(known), java.util.List.copyOf(highlight));
    }

    /** Loads saved data, keeping only recipes the check accepts. */
    public void loadUntrusted(Packed packed, java.util.function.Predicate<ResourceKey<Recipe<?>>> exists) {
        setBookSettings(packed.settings());
        for (var recipe : packed.known()) if (exists.test(recipe)) known.add(recipe);
        for (var recipe : packed.highlight()) if (exists.test(recipe)) highlight.add(recipe);
    }
}
