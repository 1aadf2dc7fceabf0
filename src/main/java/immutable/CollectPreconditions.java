package immutable;

import com.google.common.base.Preconditions;

/**
 * Koleksiyon işlemleri için yardımcı sınıftır.
 */
public final class CollectPreconditions
{
    /**
     * Silme işlemini kontrol eder.
     * @param isRemoveAllowed Silmeye izin verilip verilmediği.
     */
    public static void checkRemove(final boolean isRemoveAllowed)
    {
        // Passes only when isRemoveAllowed is true; the message is used for the false case.
        Preconditions.checkState(isRemoveAllowed, "no calls to next() since the last call to remove()");
    }
}
