package util;

/**
 * Function that may throw the given exception type; Repeater applies it.
 */
public interface ThrowingFunction<TInput, TResult, TException extends Throwable> {
    TResult apply(TInput input) throws TException;
}
