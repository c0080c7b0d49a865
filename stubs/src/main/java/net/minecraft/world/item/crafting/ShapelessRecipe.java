// Stand-in for Minecraft's ShapelessRecipe: ingredients in any arrangement, each used once.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ItemStack result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(ItemStack result, List<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    /** The data-pack form: ingredients and result (other fields such as category are not kept). */
    public static final com.mojang.serialization.MapCodec<ShapelessRecipe> MAP_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(recipe -> recipe.ingredients),
            ItemStack.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, (ingredients, result) -> new ShapelessRecipe(result, ingredients)));

    /** Ingredient count, ingredients, result. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = net.minecraft.network.codec.StreamCodec.of(
            (buffer, recipe) -> {
                buffer.writeVarInt(recipe.ingredients.size());
                for (Ingredient ingredient : recipe.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient);
                ItemStack.STREAM_CODEC.encode(buffer, recipe.result);
            },
            buffer -> {
                List<Ingredient> ingredients = new ArrayList<>();
                for (int i = buffer.readVarInt(); i > 0; i--) ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
                return new ShapelessRecipe(ItemStack.STREAM_CODEC.decode(buffer), ingredients);
            });

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) stacks.add(input.getItem(i));
        return assign(stacks, 0, new boolean[stacks.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int ingredient, boolean[] used) {
        if (ingredient == ingredients.size()) return true;
        for (int i = 0; i < stacks.size(); i++)
            if (!used[i] && ingredients.get(ingredient).test(stacks.get(i))) {
                used[i] = true;
                if (assign(stacks, ingredient + 1, used)) return true;
                used[i] = false;
            }
        return false;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.create(ingredients); }

    @Override
    public List<RecipeDisplay> display() {
        // Only the result is shown here, unlike Minecraft, which returns a
        // ShapelessCraftingRecipeDisplay holding the ingredients and the crafting table as
        // station.
        return List.of(new RecipeDisplay.Simple(new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
