// Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> of(java.util.function.BiConsumer<B, V> encoder, java.util.function.Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B buffer) { return decoder.apply(buffer); }
            @Override public void encode(B buffer, V value) { encoder.accept(buffer, value); }
        };
    }

    /** The same encoding for a value converted to and from this codec's value. */
    default <O> StreamCodec<B, O> map(java.util.function.Function<? super V, ? extends O> to, java.util.function.Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return of((buffer, value) -> self.encode(buffer, from.apply(value)), buffer -> to.apply(self.decode(buffer)));
    }

    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((buffer, ignored) -> {}, buffer -> value);
    }

    /** Two fields written one after the other, rebuilt with the constructor. */
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, java.util.function.Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, java.util.function.Function<C, T2> getter2, java.util.function.BiFunction<T1, T2, C> constructor) {
        return new StreamCodec<>() {
            @Override public C decode(B buffer) { return constructor.apply(codec1.decode(buffer), codec2.decode(buffer)); }
            @Override public void encode(B buffer, C value) { codec1.encode(buffer, getter1.apply(value)); codec2.encode(buffer, getter2.apply(value)); }
        };
    }

    /** One field, rebuilt with the constructor. */
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, java.util.function.Function<C, T1> getter1,
            java.util.function.Function<T1, C> constructor) {
        return new StreamCodec<>() {
            @Override public C decode(B buffer) { return constructor.apply(codec1.decode(buffer)); }
            @Override public void encode(B buffer, C value) { codec1.encode(buffer, getter1.apply(value)); }
        };
    }
}
