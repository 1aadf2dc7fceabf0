package util;

/**
 * Döngüleri çalıştırmak için yardımcı sınıftır.
 */
public final class Repeater
{
    /**
     * Bir veriyi bir fonksiyona uygular, bu fonksiyonu verilen sayı
     * kadar çalıştırabilir.
     * @param count Tekrar sayısı.
     * @param inputData Girdi.
     * @param action Eylem.
     * @param nextInput Her tur için yeni girdi üretir. {@code null} dönerse döngü biter.
     * @return Sonuç fonksiyonun iç tipinde döner.
     * @see ThrowingFunction
     */
    public static <TInput, TResult, TException extends Throwable>
        TResult loopApply(final int count,
                          final TInput inputData,
                          final ThrowingFunction<TInput, TResult, TException> action,
                          final Step<TInput, TResult> nextInput)
        throws TException
    {
        // A count below 1 still applies the action once, and nextInput is never called.
        if(count < 1)
        {
            return action.apply(inputData);
        }
        TInput input = inputData;
        TResult result;
        int loops = count;

        // The action runs at most count times; count 3 gives up to three calls. A null next input
        // stops early and returns the latest result.
        do
        {
            result = action.apply(input);
            input = nextInput.next(input, result);
            if(input == null)
            {
                break;
            }
        }
        while(--loops >= 1);

        return result;
    }
}
