package util;

/**
 * Gives Repeater the input of the next round from the last input and result; null stops.
 */
public interface Step<TInput, TResult> {
    TInput next(TInput input, TResult result);
}
