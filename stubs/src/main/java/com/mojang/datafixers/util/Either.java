// Stand-in for DataFixerUpper's Either: a left or a right value.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) { return new Either<>(value, null, true); }

    public static <L, R> Either<L, R> right(R value) { return new Either<>(null, value, false); }

    public Optional<L> left() { return isLeft ? Optional.ofNullable(left) : Optional.empty(); }

    public Optional<R> right() { return isLeft ? Optional.empty() : Optional.ofNullable(right); }

    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return isLeft ? l.apply(left) : r.apply(right);
    }

    public <C, D> Either<C, D> mapBoth(Function<? super L, ? extends C> l, Function<? super R, ? extends D> r) {
        return isLeft ? left(l.apply(left)) : right(r.apply(right));
    }

    @Override public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && e.isLeft == isLeft && java.util.Objects.equals(isLeft ? left : right, isLeft ? e.left : e.right);
    }

    /**
     * The side flag is hashed along with both fields, whereas DataFixerUpper hashes only the held
     * value, so hash codes differ.
     */
    @Override public int hashCode() { return java.util.Objects.hash(isLeft, left, right); }

    @Override public String toString() { return isLeft ? "Left[" + left + "]" : "Right[" + right + "]"; }
}
