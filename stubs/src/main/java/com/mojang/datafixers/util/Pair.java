// Stand-in for DataFixerUpper's Pair: two values.
package com.mojang.datafixers.util;

import java.util.function.Function;

/**
 * As a record it adds first() and second(), not in DataFixerUpper.
 */
public record Pair<F, S>(F first, S second) {
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }

    public F getFirst() { return first; }

    public S getSecond() { return second; }

    public <F2> Pair<F2, S> mapFirst(Function<? super F, ? extends F2> function) { return of(function.apply(first), second); }

    public <S2> Pair<F, S2> mapSecond(Function<? super S, ? extends S2> function) { return of(first, function.apply(second)); }

    @Override public String toString() { return "(" + first + ", " + second + ")"; }
}
