// Stand-in for Minecraft's WeightedList: entries picked at random in proportion to their weights.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public final class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        // The weights are summed as an int with no overflow check, unlike the game's list, which
        // throws when they total more than Integer.MAX_VALUE.
        this.totalWeight = items.stream().mapToInt(Weighted::weight).sum();
    }

    public static <E> WeightedList<E> of() { return new WeightedList<>(List.of()); }

    /** One entry with weight 1. */
    public static <E> WeightedList<E> of(E value) { return new WeightedList<>(List.of(new Weighted<>(value, 1))); }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) { return new WeightedList<>(items); }

    public boolean isEmpty() { return items.isEmpty(); }

    public List<Weighted<E>> unwrap() { return items; }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int roll = random.nextInt(totalWeight);
        for (Weighted<E> item : items) if ((roll -= item.weight()) < 0) return Optional.of(item.value());
        return Optional.empty();
    }

    public E getRandomOrThrow(RandomSource random) { return getRandom(random).orElseThrow(() -> new IllegalStateException("Empty weighted list")); }
}
