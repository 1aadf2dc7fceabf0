package immutable;

/**
 * Object dizileri ile çalışan yardımcı statik sınıftır.
 */
public final class ObjectArrays
{
    /**
     * Örnek dizinin öğe tipinde yeni bir dizi yaratır.
     * @param reference Örnek dizi.
     * @param length Yeni dizinin boyutu.
     * @return Dizi döner.
     */
    public static <T> T[] newArray(final T[] reference, final int length)
    {
        // The new array has the runtime component type of reference, not plain Object.
        return ArrayHelper.newArrayOf(reference, length);
    }
}
