// Stand-in for DataFixerUpper's MapCodec: encodes a value as fields of a map (object/compound).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Reads this codec's fields from a map. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds this codec's fields to the map being built. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> builder);

    /** The value as a whole map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> builder = new LinkedHashMap<>();
                // A prefix that is not a map is dropped here without any error, whereas
                // DataFixerUpper's record builder fails when it merges fields into a prefix that
                // is neither empty nor a map.
                if (prefix != null && !prefix.equals(ops.empty())) ops.getMap(prefix).result().ifPresent(builder::putAll);
                return self.encode(input, ops, builder).map(ops::createMap);
            }

            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override public String toString() { return "MapCodec[" + self + "]"; }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override @SuppressWarnings("unchecked")
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> builder) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, builder));
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    /**
     * DataFixerUpper marks the codec's lifecycle as stable; this stub tracks no lifecycle and
     * returns the same codec.
     */
    public MapCodec<A> stable() { return this; }

    public MapCodec<A> orElse(A fallback) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<A> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(fallback);
            }

            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> builder) {
                return self.encode(input, ops, builder);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value.get()); }

            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> builder) { return DataResult.success(builder); }
        };
    }

    /** A required field holding a value of the given codec. */
    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return codec.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> builder) {
                return codec.encodeStart(ops, input).map(value -> {
                    builder.put(name, value);
                    return builder;
                });
            }

            @Override public String toString() { return name; }
        };
    }

    /** A field that may be absent (or fail to decode, which counts as absent). */
    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null || value.equals(ops.empty())) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).map(Optional::of);
            }

            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> builder) {
                if (input.isEmpty()) return DataResult.success(builder);
                return codec.encodeStart(ops, input.get()).map(value -> {
                    builder.put(name, value);
                    return builder;
                });
            }
        };
    }

    /** Fields of the type-specific codec plus a type key naming it. */
    @SuppressWarnings("unchecked")
    static <K, E> MapCodec<E> dispatch(String typeKey, Codec<K> keyCodec, Function<? super E, ? extends K> type,
                                       Function<? super K, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T key = input.get(typeKey);
                if (key == null) return DataResult.error(() -> "Missing type key " + typeKey);
                return keyCodec.parse(ops, key).flatMap(k -> {
                    MapCodec<? extends E> element = codec.apply(k);
                    if (element == null) return DataResult.error(() -> "Unknown type " + k);
                    return ((MapCodec<E>) element).decode(ops, input);
                });
            }

            @Override public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> builder) {
                K k = type.apply(input);
                MapCodec<E> element = (MapCodec<E>) codec.apply(k);
                if (element == null) return DataResult.error(() -> "Unknown type " + k);
                return keyCodec.encodeStart(ops, k).flatMap(key -> {
                    builder.put(typeKey, key);
                    return element.encode(input, ops, builder);
                });
            }
        };
    }
}
