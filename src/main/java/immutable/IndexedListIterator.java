package immutable;

import com.google.common.base.Preconditions;

import java.util.NoSuchElementException;

/**
 * {@link List} için konuma dayalı, değiştirilemez iterator.
 * Ayrıca {@link ListIterator} gibi geri gidebilir.
 * @param <E> Öğe tipi.
 */
public abstract class IndexedListIterator<E> extends ImmutableListIterator<E>
{
    /**
     * Verilen konumdaki elemanı döndürür.
     * @param position Konum.
     * @return Eleman döner.
     */
    public abstract E get2(int position);

    /**
     * Konum.
     */
    public int index;
    /**
     * Boyut.
     */
    public final int size;

    /**
     * İterator yaratır.
     * @param listSize Boyut.
     * @param startPos Nereden başlayacağı.
     */
    public IndexedListIterator(final int listSize, final int startPos)
    {
        // startPos may equal listSize, which puts the cursor after the last element, but may not
        // exceed it. A list of size 0 accepts only 0.
        Preconditions.checkPositionIndex(startPos, listSize);
        this.size = listSize;
        this.index = startPos;
    }

    /**
     * Sonraki eleman olup olmadığını kontrol eder.
     * @return Sonraki eleman varsa {@code true} döner.
     */
    @Override
    public final boolean hasNext()
    {
        return index < size;
    }

    /**
     * Önceki eleman olup olmadığını kontrol eder.
     * @return Önceki eleman varsa {@code true} döner.
     */
    @Override
    public final boolean hasPrevious()
    {
        return index > 0;
    }

    /**
     * Sonraki elemanı döndürür.
     * @return Eleman döner.
     */
    @Override
    public final E next()
    {
        if(!hasNext())
        {
            throw new NoSuchElementException();
        }

        // Returns the element at the cursor, then moves the cursor past it.
        return get2(index++);
    }

    /**
     * Sonraki konum.
     * @return Artan konuma göre konum döner.
     */
    @Override
    public final int nextIndex()
    {
        return index;
    }

    /**
     * Önceki elemanı döndürür.
     * @return Eleman döner.
     */
    @Override
    public final E previous()
    {
        if(!hasPrevious())
        {
            throw new NoSuchElementException();
        }
        // Moves back first, so next() called after previous() returns the same element again.
        return get2(--index);
    }

    /**
     * Azalan konumu döndürür.
     * @return Konum döner.
     */
    @Override
    public final int previousIndex()
    {
        // This is -1 when the cursor is at the start.
        return index - 1;
    }
}
