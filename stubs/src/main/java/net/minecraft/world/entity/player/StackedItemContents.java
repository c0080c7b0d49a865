// Stand-in for Minecraft's StackedItemContents: counts of the items at hand, and whether they can
// fill every ingredient of a recipe (each item used once per ingredient).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

public class StackedItemContents {
    private final Map<Item, Integer> amounts = new LinkedHashMap<>();

    public void accountStack(ItemStack stack) {
        if (!stack.isEmpty()) amounts.merge(stack.getItem(), stack.getCount(), Integer::sum);
    }

    public void clear() { amounts.clear(); }

    /** Whether the counted items fill the recipe; output gets the item used for each ingredient, in order. */
    public boolean canCraft(Recipe<?> recipe, Consumer<Holder<Item>> output) {
        List<Ingredient> ingredients = recipe.placementInfo().ingredients();
        List<Item> chosen = new ArrayList<>();
        if (!fill(ingredients, 0, new LinkedHashMap<>(amounts), chosen)) return false;
        if (output != null) chosen.forEach(item -> output.accept(BuiltInRegistries.ITEM.wrapAsHolder(item)));
        return true;
    }

    private static boolean fill(List<Ingredient> ingredients, int index, Map<Item, Integer> left, List<Item> chosen) {
        if (index == ingredients.size()) return true;
        for (Map.Entry<Item, Integer> entry : left.entrySet()) {
            if (entry.getValue() <= 0 || !ingredients.get(index).test(new ItemStack(entry.getKey()))) continue;
            entry.setValue(entry.getValue() - 1);
            chosen.add(entry.getKey());
            if (fill(ingredients, index + 1, left, chosen)) return true;
            chosen.removeLast();
            entry.setValue(entry.getValue() + 1);
        }
        return false;
    }
}
