// Stand-in for Forge's LazyOptional: a capability value made on first use, which its owner can invalidate.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private Supplier<? extends T> supplier;
    private T value;
    private final List<Consumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<? extends T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private T get() {
        if (supplier == null) return null;
        // A supplier that returns null is called again on each later get, while Forge's calls it
        // once and keeps the result.
        if (value == null) value = supplier.get();
        return value;
    }

    public boolean isPresent() {
        // Never runs the supplier; Forge's resolves the value and answers false when it is null.
        return supplier != null;
    }

    public T orElse(T other) {
        T found = get();
        return found != null ? found : other;
    }

    public T orElseThrow() {
        return resolve().orElseThrow();
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exception) throws X {
        T found = get();
        if (found == null) throw exception.get();
        return found;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T found = get();
        if (found != null) consumer.accept(found);
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(get());
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public void addListener(Consumer<LazyOptional<T>> listener) {
        if (isPresent()) listeners.add(listener); else listener.accept(this);
    }

    /** Makes this optional empty and tells its listeners. */
    public void invalidate() {
        if (supplier == null) return;
        supplier = null;
        value = null;
        for (Consumer<LazyOptional<T>> listener : listeners) listener.accept(this);
        listeners.clear();
    }
}
