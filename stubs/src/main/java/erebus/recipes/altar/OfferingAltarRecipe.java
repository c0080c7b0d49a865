// Stand-in for erebus' OfferingAltarRecipe: each ingredient offered on the altar makes the result.
package erebus.recipes.altar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public record OfferingAltarRecipe(List<Ingredient> ingredients, ItemStack result) implements Recipe<MultiStackInput> {
    @Override public boolean matches(MultiStackInput input, Level level) {
        List<ItemStack> left = new ArrayList<>(input.stacks());
        for (Ingredient ingredient : ingredients) if (!left.removeIf(new java.util.function.Predicate<>() {
            boolean done;
            @Override public boolean test(ItemStack stack) { return !done && (done = ingredient.test(stack)); }
        })) return false;
        return left.stream().allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack assemble(MultiStackInput input) { return result.copy(); }

    @SuppressWarnings("unchecked")
    @Override public RecipeType<OfferingAltarRecipe> getType() {
        return (RecipeType<OfferingAltarRecipe>) BuiltInRegistries.RECIPE_TYPE.getValue(Identifier.fromNamespaceAndPath("erebus", "offering_altar"));
    }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
}
