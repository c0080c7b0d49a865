/*
 * Consumes ammunition from stacks in list order, using only the matches, count and shrink methods
 * of the Stack interface.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;
import java.util.List;

/** In-order ammunition accounting over abstract inventory stacks. */
public final class LegacyAmmoRules {
    public interface Stack {
        boolean matches();

        int count();

        void shrink(int amount);
    }

    public static boolean consume(List<? extends Stack> stacks, int amount,
            boolean creativeOrInfinite, boolean creative) {
        // Creative or infinite use, and non-positive amounts, succeed without touching any stack.
        if (creativeOrInfinite || amount <= 0)
            return true;
        if (amount == 1) {
            // A single unit comes from the first matching non-empty stack.
            for (Stack stack : stacks) {
                if (stack.matches() && stack.count() > 0) {
                    stack.shrink(1);
                    return true;
                }
            }
            return false;
        }

        List<Stack> found = new ArrayList<>();
        int total = 0;
        for (Stack stack : stacks) {
            if (stack.matches() && stack.count() > 0) {
                found.add(stack);
                total += stack.count();
                // Collecting stops at the first stack that brings the total to the amount; with
                // amount 6 and stacks of 3 and 5, both are gathered, for a total of 8.
                if (total >= amount)
                    break;
            }
        }
        // This check comes before any shrinking, so a shortfall leaves every stack untouched.
        if (total < amount)
            return false;

        for (Stack stack : found) {
            int consumed = Math.min(stack.count(), creative ? total : Math.min(amount, total));
            stack.shrink(consumed);
            total -= consumed;
            amount -= consumed;
        }
        return true;
    }
}
