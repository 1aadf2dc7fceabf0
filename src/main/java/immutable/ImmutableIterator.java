package immutable;

import java.util.Iterator;

/**
 * Değişmez iterator sınıfı.
 * Silme desteklenmez.
 */
public abstract class ImmutableIterator<E> implements Iterator<E>
{
    /**
     * Silme işlemini yasaklar.
     */
    @Deprecated
    @Override
    public final void remove()
    {
        // Final, so no subclass can enable removal.
        throw new UnsupportedOperationException();
    }
}
