package immutable;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Dizi işlemleri için yardımcı sınıftır.
 */
public final class ArrayHelper
{
    /**
     * Generic diziye parça kopyalar.
     * @param original Kaynak dizi.
     * @param from Başlangıç.
     * @param to Bitiş.
     * @param reference Örnek dizi.
     * @return Parçayı döndürür.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] copyOfRange(final Object[] original, final int from, final int to, final T[] reference)
    {
        // The result keeps the runtime array type of reference. A to beyond original's length
        // fills the extra slots with null.
        return (T[])Arrays.copyOfRange(original, from, to, reference.getClass());
    }

    /**
     * Örnek dizinin öğe tipinde yeni dizi döner.
     * @param reference Örnek dizi.
     * @param length Yeni uzunluk.
     * @return Dizi döner.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] newArrayOf(final T[] reference, final int length)
    {
        // reference supplies only the component type; its contents and length are not used.
        return (T[])Array.newInstance(reference.getClass().getComponentType(), length);
    }
}
