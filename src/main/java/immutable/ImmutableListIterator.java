package immutable;

import java.util.ListIterator;

/**
 * Değişmez liste iterator sınıfı.
 * Ekleme ve değiştirme fonksiyonları yasaktır.
 */
public abstract class ImmutableListIterator<E> extends ImmutableIterator<E> implements ListIterator<E>
{
    /**
     * Eklemeyi yasaklar.
     * @param element  Eklenecek öğe.
     */
    @Deprecated
    @Override
    public final void add(E element)
    {
        // add and set are final and always throw, so these iterators never change the list.
        throw new UnsupportedOperationException();
    }

    /**
     * Bir değeri değiştirmeyi yasaklar.
     * @param element Eklenecek öğe.
     */
    @Deprecated
    @Override
    public final void set(E element)
    {
        throw new UnsupportedOperationException();
    }
}
