// Stand-in for erebus' MultiStackInput: the stacks offered on the altar.
package erebus.recipes.altar;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record MultiStackInput(List<ItemStack> stacks) implements RecipeInput {
    @Override public ItemStack getItem(int index) { return stacks.get(index); }

    @Override public int size() { return stacks.size(); }
}
