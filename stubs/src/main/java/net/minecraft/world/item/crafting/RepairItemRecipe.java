// Stand-in for Minecraft's RepairItemRecipe: two worn items of one kind make one with their durability summed plus 5%.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RepairItemRecipe extends CustomRecipe {
    public static final RepairItemRecipe INSTANCE = new RepairItemRecipe();

    /** Two damageable stacks of the same item, each a single item. */
    private static boolean canCombine(ItemStack first, ItemStack second) {
        return second.is(first.getItem()) && first.getCount() == 1 && second.getCount() == 1 && first.isDamageableItem() && second.isDamageableItem();
    }

    private static ItemStack[] pair(CraftingInput input) {
        ItemStack[] found = new ItemStack[2];
        int n = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            if (n == 2) return null;
            found[n++] = stack;
        }
        return n == 2 && canCombine(found[0], found[1]) ? found : null;
    }

    @Override public boolean matches(CraftingInput input, Level level) { return pair(input) != null; }

    @Override public ItemStack assemble(CraftingInput input) {
        ItemStack[] pair = pair(input);
        if (pair == null) return ItemStack.EMPTY;
        int max = pair[0].getMaxDamage();
        int left = (max - pair[0].getDamageValue()) + (max - pair[1].getDamageValue()) + max * 5 / 100;
        // The repaired stack carries no enchantments, unlike Minecraft's repair, which keeps
        // curses from the two inputs.
        ItemStack result = new ItemStack(pair[0].getItem());
        result.setDamageValue(Math.max(0, max - left));
        return result;
    }

    @Override public RecipeSerializer<RepairItemRecipe> getSerializer() { return RecipeSerializer.REPAIR_ITEM; }
}
