/*
 * Plans how to take exactly ten crystals from a list of stack counts, front to back, without
 * changing anything. Example: counts [3, 0, 8] give Take(0, 3, 3) and Take(2, 8, 7); stack 1 is
 * skipped, and a total under ten yields empty.
 */
package hu.belnevik.aoa.crystevia;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Pure original trading-post cost and exact-container-count consumption plan. */
public final class CrystalCountPlan {
    public record Take(int index, int expectedCount, int consumed) {}

    public static Optional<List<Take>> ten(List<Integer> stackCounts) {
        int remaining = 10;
        List<Take> result = new ArrayList<>();
        for (int i = 0; i < stackCounts.size() && remaining > 0; ++i) {
            int count = stackCounts.get(i);
            // Only stacks read before ten crystals are gathered are checked, so a negative count
            // later in the list does not throw.
            if (count < 0) throw new IllegalArgumentException("Negative crystal stack");
            int consumed = Math.min(remaining, count);
            if (consumed > 0) {
                result.add(new Take(i, count, consumed));
                remaining -= consumed;
            }
        }
        return remaining == 0 ? Optional.of(List.copyOf(result)) : Optional.empty();
    }

    private CrystalCountPlan() {}
}
