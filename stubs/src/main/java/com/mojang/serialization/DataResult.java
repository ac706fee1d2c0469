package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Stand-in for DataFixerUpper's result: a value, or an error message. */
public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message is built at once; DataFixerUpper keeps the supplier and calls it only when
        // the message is read.
        return new DataResult<>(null, new Error<>(message.get()));
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public boolean isError() {
        return error != null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        // No partial result is kept, unlike DataFixerUpper, so an error passes on only its
        // message.
        return error == null ? success(function.apply(value)) : new DataResult<>(null, new Error<>(error.message()));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return error == null ? function.apply(value) : new DataResult<>(null, new Error<>(error.message()));
    }

    public DataResult<R> mapError(Function<String, String> function) {
        return error == null ? this : new DataResult<>(null, new Error<>(function.apply(error.message())));
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) {
            throw exception.apply(error.message());
        }
        return value;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : error.toString();
    }

    /** The failure side of a result. */
    public record Error<R>(String message) {
        @Override
        public String toString() {
            return "DataResult.Error['" + message + "']";
        }
    }
}
