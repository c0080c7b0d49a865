// Stand-in for Minecraft's DataComponentMap: an item's components as an immutable map (compared by value).
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A final class backed by an insertion-ordered map in this stub, whereas Minecraft's
 * DataComponentMap is an interface with several implementations.
 */
public final class DataComponentMap implements Iterable<TypedDataComponent<?>>, DataComponentGetter {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public static DataComponentMap of(Map<DataComponentType<?>, Object> values) {
        return new DataComponentMap(java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values)));
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }

    public static Builder builder() { return new Builder(); }

    /** Collects components one by one (a null value leaves the type out). */
    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) values.remove(type); else values.put(type, value);
            return this;
        }

        public DataComponentMap build() { return of(values); }
    }

    public boolean has(DataComponentType<?> type) { return values.containsKey(type); }

    @Override public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public Set<DataComponentType<?>> keySet() { return values.keySet(); }

    public int size() { return values.size(); }

    @Override public boolean equals(Object other) { return other instanceof DataComponentMap map && values.equals(map.values); }

    @Override public int hashCode() { return values.hashCode(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public java.util.Iterator<TypedDataComponent<?>> iterator() {
        java.util.List<TypedDataComponent<?>> typed = new java.util.ArrayList<>();
        values.forEach((type, value) -> typed.add(new TypedDataComponent((DataComponentType) type, value)));
        return typed.iterator();
    }
}
