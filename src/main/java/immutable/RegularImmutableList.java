package immutable;

import base.Preconditions;

/**
 * Dizi tabanlı, değiştirilemez liste.
 * @param <E> Veri öğesi tipi.
 */
public class RegularImmutableList<E> extends ImmutableList<E>
{
    /**
     * Paylaşılan boş liste.
     */
    public static final ImmutableList<Object> EMPTY_LIST = new RegularImmutableList<Object>(new Object[0], 0);

    /**
     * Uzunluk.
     */
    public final transient int length;

    /**
     * Elemanların tutulduğu dizi.
     */
    public final transient Object[] elements;

    /**
     * Yaratıcı.
     * @param elements Elemanlar.
     * @param length Uzunluğu.
     */
    public RegularImmutableList(Object[] elements, int length)
    {
        // The array is kept as given, not copied. Only the first length slots belong to the list.
        this.elements = elements;
        this.length = length;
    }

    /**
     * Eleman alır.
     * @param index İndis.
     * @return E tipinde eleman döner.
     */
    @Override
    @SuppressWarnings("unchecked")
    public E get(final int index)
    {
        Preconditions.checkElementIndex(index, length);
        // The index is checked against length, not elements.length, so slots past length are never
        // returned.
        return (E)elements[index];
    }

    /**
     * Elemanları hedef diziye kopyalar.
     * @param target Hedef dizi.
     * @param offset Ofset değeri. Nereden başlayacağını alır.
     * @return Kopyadan sonraki indisi döner.
     */
    @Override
    public int copyInto(final Object[] target, final int offset)
    {
        // Copies the first length elements in one block. target needs room up to offset + length.
        System.arraycopy(elements, 0, target, offset, length);
        return offset + length;
    }

    /**
     * Eleman dizisini döner.
     * Bu kopya değil, tam referanstır.
     * @return Orjinal elemanlar döner.
     */
    @Override
    public Object[] internalArray()
    {
        return elements;
    }

    /**
     * Dizideki bitiş konumu.
     * @return Uzunluk döner.
     */
    @Override
    public int endOffset()
    {
        return length;
    }

    /**
     * Dizideki başlangıç konumu.
     * @return Sıfır döner.
     */
    @Override
    public int startOffset()
    {
        // This list starts at slot 0 of its own array, so the offsets of views over it add onto 0.
        return 0;
    }

    @Override
    public int size()
    {
        return length;
    }
}
