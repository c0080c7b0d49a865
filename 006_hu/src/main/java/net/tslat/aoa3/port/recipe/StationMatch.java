/*
 * Matching helpers for station recipes. One is an exact item-and-damage test for the target stack.
 * The other is a subset search that decides whether the reagent stacks can each be paired with a
 * different ingredient.
 */
package net.tslat.aoa3.port.recipe;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

public final class StationMatch {
    private StationMatch() {}

    /**
     * Exact template item and damage match. A missing damage component on the template is treated as zero.
     */
    public static boolean target(ItemStackTemplate template, ItemStack stack) {
        // A template without damage counts as 0, so it matches only undamaged stacks of its item;
        // an empty stack never matches.
        Integer damage = template.get(DataComponents.DAMAGE);
        return !stack.isEmpty() && stack.getItem() == template.item().value()
                && stack.getDamageValue() == (damage == null ? 0 : damage);
    }

    /**
     * Checks whether every stack can be paired with a distinct ingredient.
     * Each mask has one bit per used ingredient; the stack at index bitCount(mask) is matched next.
     */
    public static boolean reagents(List<ItemStack> stacks, List<Ingredient> ingredients) {
        // Different counts fail at once; two empty lists reach the check below with mask 0 and
        // return true.
        if (stacks.size() != ingredients.size()) return false;
        int count = ingredients.size();
        // There is one flag per subset of used ingredients, so the work grows as 2 to the power of
        // count; the int shift limits count to 30.
        boolean[] reachable = new boolean[1 << count];
        reachable[0] = true;

        // Masks are visited in increasing order, and each step only sets a larger mask, so every
        // mask is final before it is read. Example: stacks [a, b], ingredient I0 accepts both, I1
        // accepts only a. Mask 0 tests stack a and sets masks 1 and 2. Mask 1 tests b against I1,
        // which fails. Mask 2 tests b against I0, which sets mask 3. Mask 3 has bitCount 2, which
        // equals count, so the result is true.
        for (int mask = 0; mask < reachable.length; mask++) {
            if (!reachable[mask]) continue;
            int slot = Integer.bitCount(mask);
            if (slot == count) return true;

            for (int ingredient = 0; ingredient < count; ingredient++) {
                if ((mask & (1 << ingredient)) == 0 && ingredients.get(ingredient).test(stacks.get(slot)))
                    reachable[mask | (1 << ingredient)] = true;
            }
        }

        // This is reached only when the full mask was never set, because a set full mask returns
        // true inside the loop, so it yields false.
        return reachable[reachable.length - 1];
    }
}
