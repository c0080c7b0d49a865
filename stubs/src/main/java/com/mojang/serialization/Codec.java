// Stand-in for DataFixerUpper's Codec: encodes values to and decodes them from any DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default <T> DataResult<A> parse(Dynamic<T> input) { return parse(input.ops(), input.value()); }

    private static <A> Codec<A> create(Encode<A> encode, Decode<A> decode) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return encode.run(input, ops, prefix); }

            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decode.run(ops, input); }
        };
    }

    interface Encode<A> { <T> DataResult<T> run(A input, DynamicOps<T> ops, T prefix); }

    interface Decode<A> { <T> DataResult<Pair<A, T>> run(DynamicOps<T> ops, T input); }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return create(new Encode<>() {
            @Override public <T> DataResult<T> run(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
        }, new Decode<>() {
            @Override public <T> DataResult<Pair<S, T>> run(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    /**
     * Returns this codec unchanged: no lifecycle is attached, unlike DataFixerUpper, which marks
     * the result as stable.
     */
    default Codec<A> stable() { return this; }

    default Codec<A> orElse(A fallback) {
        Codec<A> self = this;
        return create(self::encode, new Decode<>() {
            @Override public <T> DataResult<Pair<A, T>> run(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(fallback, input));
            }
        });
    }

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> listOf(int min, int max) {
        return listOf().validate(list -> list.size() < min || list.size() > max
                ? DataResult.error(() -> "List size " + list.size() + " outside [" + min + ", " + max + "]") : DataResult.success(list));
    }

    default Codec<List<A>> sizeLimitedListOf(int max) { return listOf(0, max); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> java.util.Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    /**
     * This is only an alias of optionalFieldOf(name, defaultValue); DataFixerUpper's lenient form
     * instead falls back to the default when the field's value fails to decode.
     */
    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) { return optionalFieldOf(name, defaultValue); }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /**
     * This is the same as dispatch with key "type"; no stable lifecycle is set, as DataFixerUpper
     * does.
     */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec);
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return create(new Encode<>() {
            @Override public <T> DataResult<T> run(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> r.error().orElseThrow().message());
                    out.add(r.getOrThrow());
                }
                // The prefix argument is not used; DataFixerUpper's list codec builds the list
                // onto the prefix.
                return DataResult.success(ops.createList(out));
            }
        }, new Decode<>() {
            @Override public <T> DataResult<Pair<List<A>, T>> run(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(values -> {
                    List<A> out = new ArrayList<>();
                    for (T value : values) {
                        DataResult<A> r = element.parse(ops, value);
                        // Decoding stops at the first bad element with no partial list, while
                        // DataFixerUpper reads on and returns an error that carries the elements
                        // that did decode.
                        if (r.isError()) return DataResult.error(() -> r.error().orElseThrow().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return create(new Encode<>() {
            @Override public <T> DataResult<T> run(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (key.isError() || value.isError()) return DataResult.error(() -> "Cannot encode map entry " + e);
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                // The prefix is not used here either; DataFixerUpper merges map entries into it.
                return DataResult.success(ops.createMap(out));
            }
        }, new Decode<>() {
            @Override public <T> DataResult<Pair<Map<K, V>, T>> run(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(values -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : values.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        // As with lists, the first failing entry ends decoding and nothing partial
                        // is kept, unlike DataFixerUpper.
                        if (key.isError()) return DataResult.error(() -> key.error().orElseThrow().message());
                        if (value.isError()) return DataResult.error(() -> value.error().orElseThrow().message());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(out, input));
                });
            }
        });
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return create(new Encode<>() {
            @Override public <T> DataResult<T> run(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }
        }, new Decode<>() {
            @Override public <T> DataResult<Pair<Either<F, S>, T>> run(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> left = first.decode(ops, input);
                if (left.isSuccess()) return left.map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                // If both codecs fail, only the second's error comes back; DataFixerUpper reports
                // both failures in one message.
                return second.decode(ops, input).map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
            }
        });
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    /**
     * Each encode and decode calls the supplier again; DataFixerUpper calls it once and keeps the
     * codec it returns.
     */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return create(new Encode<>() {
            @Override public <T> DataResult<T> run(A input, DynamicOps<T> ops, T prefix) { return supplier.get().encode(input, ops, prefix); }
        }, new Decode<>() {
            @Override public <T> DataResult<Pair<A, T>> run(DynamicOps<T> ops, T input) { return supplier.get().decode(ops, input); }
        });
    }

    private static <N extends Number> Codec<N> number(Function<Number, N> convert, Function<N, Number> out) {
        return create(new Encode<>() {
            @Override public <T> DataResult<T> run(N input, DynamicOps<T> ops, T prefix) {
                Number n = out.apply(input);
                return DataResult.success(n instanceof Integer i ? ops.createInt(i) : n instanceof Long l ? ops.createLong(l)
                        : n instanceof Float f ? ops.createFloat(f) : n instanceof Byte b ? ops.createByte(b)
                        : n instanceof Short s ? ops.createShort(s) : ops.createDouble(n.doubleValue()));
            }
        }, new Decode<>() {
            @Override public <T> DataResult<Pair<N, T>> run(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(n -> Pair.of(convert.apply(n), input));
            }
        });
    }

    Codec<Integer> INT = number(Number::intValue, n -> n);
    Codec<Long> LONG = number(Number::longValue, n -> n);
    Codec<Float> FLOAT = number(Number::floatValue, n -> n);
    Codec<Double> DOUBLE = number(Number::doubleValue, n -> n);
    Codec<Byte> BYTE = number(Number::byteValue, n -> n);
    Codec<Short> SHORT = number(Number::shortValue, n -> n);
    Codec<String> STRING = create(new Encode<>() {
        @Override public <T> DataResult<T> run(String input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createString(input)); }
    }, new Decode<>() {
        @Override public <T> DataResult<Pair<String, T>> run(DynamicOps<T> ops, T input) { return ops.getStringValue(input).map(s -> Pair.of(s, input)); }
    });
    Codec<Boolean> BOOL = create(new Encode<>() {
        @Override public <T> DataResult<T> run(Boolean input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createBoolean(input)); }
    }, new Decode<>() {
        @Override public <T> DataResult<Pair<Boolean, T>> run(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input).map(b -> Pair.of(b, input)); }
    });
    /** Any value, kept with its format. */
    Codec<Dynamic<?>> PASSTHROUGH = create(new Encode<>() {
        @Override public <T> DataResult<T> run(Dynamic<?> input, DynamicOps<T> ops, T prefix) { return DataResult.success(convert(input, ops)); }
    }, new Decode<>() {
        @Override public <T> DataResult<Pair<Dynamic<?>, T>> run(DynamicOps<T> ops, T input) { return DataResult.success(Pair.of(new Dynamic<>(ops, input), input)); }
    });

    private static <S, T> T convert(Dynamic<S> input, DynamicOps<T> ops) { return input.ops().convertTo(ops, input.value()); }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0 ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static Codec<Integer> intRange(int min, int max) { return INT.validate(range(min, max)); }

    static Codec<Float> floatRange(float min, float max) { return FLOAT.validate(range(min, max)); }

    static Codec<Double> doubleRange(double min, double max) { return DOUBLE.validate(range(min, max)); }
}
