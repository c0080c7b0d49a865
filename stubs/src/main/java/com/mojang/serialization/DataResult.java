// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Results carry no lifecycle here, whereas DataFixerUpper's results also hold one and combine it
 * in map and flatMap.
 */
public abstract sealed class DataResult<R> permits DataResult.Success, DataResult.Error {
    public static <R> DataResult<R> success(R value) { return new Success<>(value); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.ofNullable(partial)); }

    public abstract Optional<R> result();

    public abstract Optional<Error<R>> error();

    public abstract <T> DataResult<T> map(Function<? super R, ? extends T> function);

    public abstract <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    public boolean isSuccess() { return this instanceof Success; }

    public boolean isError() { return this instanceof Error; }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value;
        throw exception.apply(((Error<R>) this).message());
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
            return e.partial;
        }
        return result();
    }

    public Optional<R> resultOrPartial() { return this instanceof Error<R> e ? e.partial : result(); }

    public DataResult<R> mapError(Function<String, String> function) {
        return this instanceof Error<R> e ? new Error<>(() -> function.apply(e.message()), e.partial) : this;
    }

    public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    public static final class Success<R> extends DataResult<R> {
        private final R value;

        Success(R value) { this.value = value; }

        @Override public Optional<R> result() { return Optional.ofNullable(value); }

        @Override public Optional<Error<R>> error() { return Optional.empty(); }

        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return success(function.apply(value)); }

        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) { return function.apply(value); }

        @Override public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    public static final class Error<R> extends DataResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partial;

        Error(Supplier<String> message, Optional<R> partial) {
            this.message = message;
            this.partial = partial;
        }

        public String message() { return message.get(); }

        public Optional<R> partialValue() { return partial; }

        @Override public Optional<R> result() { return Optional.empty(); }

        @Override public Optional<Error<R>> error() { return Optional.of(this); }

        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(message, partial.map(function));
        }

        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            // DataFixerUpper's Error.flatMap still runs the function on a partial value, joining
            // both messages and keeping the new partial; this stub drops the partial and keeps
            // only the first message, so later steps never see a value.
            return new Error<>(message, Optional.empty());
        }

        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
