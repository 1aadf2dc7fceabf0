package immutable;

import com.google.common.base.Objects;

import java.util.Iterator;

/**
 * {@link Iterator} sınıfı için yardımcı sınıftır.
 */
public final class Iterators
{
    /**
     * Verilen iki iterator'ın elemanlarını karşı karşıya sıralı şekilde
     * karşılaştırır.
     * @param iterator1 Birinci iterator.
     * @param iterator2 İkinci iterator.
     * @return Eşit ise durum döner.
     */
    public static boolean elementsEqual(final Iterator<?> iterator1, final Iterator<?> iterator2)
    {
        // Elements are compared pairwise in order.
        while(iterator1.hasNext())
        {
            if(!iterator2.hasNext())
            {
                return false;
            }
            final Object o1 = iterator1.next();
            final Object o2 = iterator2.next();
            if(!Objects.equal(o1, o2))
            {
                return false;
            }
        }
        // Equal only if both iterators run out together, so a longer second iterator gives false.
        return !iterator2.hasNext();
    }
}
