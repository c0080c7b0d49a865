// Stand-in for Minecraft's ResultSlot: the crafting output; taking it uses one of each grid stack
// and puts the recipe's remainders back.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return false; }

    private NonNullList<ItemStack> getRemainingItems(CraftingInput input, Level level) {
        if (level instanceof ServerLevel server)
            return server.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(recipe -> recipe.value().getRemainingItems(input)).orElseGet(() -> copy(input));
        // Off the server the grid itself is returned as the remainder, whereas Minecraft falls
        // back to each item's crafting remainder.
        return copy(input);
    }

    private static NonNullList<ItemStack> copy(CraftingInput input) {
        NonNullList<ItemStack> items = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) items.set(i, input.getItem(i));
        return items;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        NonNullList<ItemStack> remaining = getRemainingItems(input, player.level());
        List<ItemStack> leftovers = new ArrayList<>();
        for (int y = 0; y < input.height(); y++)
            for (int x = 0; x < input.width(); x++) {
                int index = x + positioned.left() + (y + positioned.top()) * craftSlots.getWidth();
                ItemStack item = craftSlots.getItem(index);
                ItemStack rest = remaining.get(x + y * input.width());
                if (!item.isEmpty()) {
                    craftSlots.removeItem(index, 1);
                    item = craftSlots.getItem(index);
                }
                if (rest.isEmpty()) continue;
                if (item.isEmpty()) craftSlots.setItem(index, rest);
                else if (ItemStack.isSameItemSameComponents(item, rest)) item.grow(rest.getCount());
                else leftovers.add(rest);
            }
        leftovers.forEach(rest -> player.getInventory().placeItemBackInInventory(rest));
        super.onTake(player, stack);
    }
}
