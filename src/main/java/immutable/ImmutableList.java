package immutable;

import com.google.common.collect.Lists;

import base.Preconditions;

import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Değiştirilemez bir liste.
 * Parça ve ters çevirme işlemleri yeni bir görünüm üretir,
 * listenin kendisi değişmez. <br/>
 * <b>Dikkat!</b> Öğeler değiştirilebilir ise, listeyi de bozabilir.
 * @param <E> Öğe tipi.
 */
public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>, RandomAccess
{
    /**
     * Boş liste oluşturur.
     * @return Boş liste, değiştirilemez.
     */
    @SuppressWarnings("unchecked")
    public static <E> ImmutableList<E> emptyList()
    {
        // One shared empty instance serves every element type. The unchecked cast holds because
        // there are no elements to read.
        return (ImmutableList<E>)RegularImmutableList.EMPTY_LIST;
    }

    /**
     * Boş listeler için paylaşılan iterator.
     */
    public static final ImmutableListIterator<Object> emptyIterator =
        new ListItr<Object>(RegularImmutableList.EMPTY_LIST, 0);

    /**
     * Eklemeyi yasaklar.
     * @param index İndisler
     * @param element Eklenecek öğe.
     */
    @Deprecated
    @Override
    public final void add(int index, E element)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Eklemeyi yasaklar.
     * @param index İndisler
     * @param newElements Eklenecek öğeler.
     */
    @Deprecated
    @Override
    public final boolean addAll(int index, Collection<? extends E> newElements)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * İçerip içermediğini bulur.
     * @param target Aranacak hedef öğe.
     * @return İçeriyorsa durum döner.
     */
    @Override
    public boolean contains(@NullableDecl final Object target)
    {
        // Goes through indexOf, so a null target is never found.
        return indexOf(target) >= 0;
    }

    /**
     * İki nesnenin eşitliğini bulur.
     * @param o Diğer nesne.
     * @return Eşit ise {@code true} döner.
     */
    @Override
    public boolean equals(@NullableDecl final Object o)
    {
        // Equal to any List with the same elements in the same order, as Guava's Lists.equalsImpl
        // compares them.
        return Lists.equalsImpl(this, o);
    }

    /**
     * Öğeleri hedef diziye verilen ofsetten başlayarak kopyalar.
     * @param target Hedef dizi.
     * @param offset Başlangıç ofseti.
     * @return Kopyadan sonraki indis döner.
     */
    @Override
    public int copyInto(final Object[] target, final int offset)
    {
        // target must have room from offset to offset + size(). The next free slot is returned, so
        // offset 2 with size 3 returns 5.
        final int size = size();
        for(int i = 0; i < size; i++)
        {
            target[offset + i] = get(i);
        }
        return offset + size;
    }

    /**
     * Hash kodu hesaplar.
     * @return Hash kodu döner.
     */
    @Override
    public int hashCode()
    {
        // Same scheme as List.hashCode: start at 1, then multiply by 31 and add each element's
        // hash, with int overflow wrapping. Every element must be non-null, since its hashCode()
        // is called.
        int hash = 1;
        final int size = size();
        for(int i = 0; i < size; i++)
        {
            hash = hash * 31 + get(i).hashCode();
            hash = ~~hash;
        }
        return hash;
    }

    /**
     * Bir öğenin indisini bulur.
     * @param target Aranacak öğe.
     * @return İndis döner.
     */
    @Override
    public int indexOf(@NullableDecl final Object target)
    {
        // A null target returns -1 without searching.
        return target == null ? -1 : Lists.indexOfImpl(this, target);
    }

    /**
     * İterator döner.
     * @return İterator döner.
     */
    @Override
    public ImmutableIterator<E> iterator()
    {
        // Every iterator here is a list iterator that starts at index 0.
        return listIterator();
    }

    /**
     * Sondan başlayarak bir öğenin indisini bulur.
     * @param target Aranacak öğe.
     * @return İndis döner.
     */
    @Override
    public int lastIndexOf(@NullableDecl final Object target)
    {
        return target == null ? -1 : Lists.lastIndexOfImpl(this, target);
    }

    /**
     * İterator döner.
     * @return İterator döner.
     */
    @Override
    public ImmutableListIterator<E> listIterator()
    {
        return listIterator(0);
    }

    /**
     * İterator döner.
     * @param start Başlangıç.
     * @return İterator döner.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ImmutableListIterator<E> listIterator(final int start)
    {
        // start may equal size(), so an empty list accepts only 0.
        Preconditions.checkPositionIndex(start, size());
        if(isEmpty())
        {
            // The shared empty iterator has size 0 and index 0. next and previous throw before
            // moving it, so sharing it is harmless.
            return (ImmutableListIterator<E>)emptyIterator;
        }
        return new ListItr<E>(this, start);
    }

    /**
     * Listenin ters sıralı görünümünü döndürür. En fazla bir öğe var ise,
     * liste aynı döner.
     * @return Ters liste döner.
     */
    public ImmutableList<E> reverse()
    {
        // Lists with zero or one element read the same both ways, so no wrapper is made.
        return size() <= 1 ? this : new ReverseImmutableList<E>(this);
    }

    /**
     * Listenin bir parçasını döndürür.
     * @param fromIndex Başlangıç.
     * @param toIndex Bitiş.
     * @return Parça döner.
     */
    @Override
    public ImmutableList<E> subList(final int fromIndex, final int toIndex)
    {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // The full range returns this list and an empty range returns the shared empty list. Any
        // other range is a view over this list, not a copy.
        if(toIndex - fromIndex == size())
        {
            return this;
        }
        else if(length == 0)
        {
            return emptyList();
        }
        else
        {
            return subListUnchecked(fromIndex, toIndex);
        }
    }

    /**
     * Sınırları denetlemeden parça döndürür.
     * @param start Başlangıç.
     * @param end Bitiş.
     * @return Parça döner.
     */
    public ImmutableList<E> subListUnchecked(int start, int end)
    {
        // Takes an end index and stores a length, so (2, 5) gives offset 2 and length 3. Bounds
        // must be checked before calling.
        return new SubList(start, end - start);
    }

    /**
     * Bir öğenin silinmesini yasaklar.
     * @param index İndis.
     * @return Öğe döner.
     */
    @Deprecated
    @Override
    public final E remove(int index)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Bir öğenin değişimini yasaklar.
     * @param index İndis.
     * @param element Yeni öğe.
     * @return Öğe döner.
     */
    @Deprecated
    @Override
    public final E set(int index, E element)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Bir listenin ters sıralı görünümü.
     */
    public static class ReverseImmutableList<E> extends ImmutableList<E>
    {
        /**
         * Ters çevrilen liste.
         */
        public final transient ImmutableList<E> forward;

        /**
         * İç sınıf başlatıcı.
         * @param backingList Ters çevrilecek liste.
         */
        public ReverseImmutableList(ImmutableList<E> backingList)
        {
            // The view reads through forward; nothing is copied.
            forward = backingList;
        }

        /**
         * İçerip içermediğini bulur.
         * @param object Aranan hedef.
         * @return İçeriyorsa {@code true} döner.
         */
        @Override
        public boolean contains(@NullableDecl final Object object)
        {
            // Reversal keeps membership, so the check goes to the forward list.
            return forward.contains(object);
        }

        /**
         * Ters dizilenmiş indise göre öğeyi döndürür.
         * @param index İndis.
         * @return Yeni indiste bulunan öğeyi döndürür.
         */
        @Override
        public E get(int index)
        {
            Preconditions.checkElementIndex(index, size());
            // With size 5, index 0 reads forward 4 and index 4 reads forward 0.
            return forward.get(reverseIndex(index));
        }

        /**
         * İndis değerini döndürür.
         * @param object Aranacak öğe.
         * @return Öğenin indisini döndürür.
         */
        @Override
        public int indexOf(@NullableDecl final Object object)
        {
            // The first match in reverse order is the last match in forward order.
            int lastIndexTr = forward.lastIndexOf(object);
            return lastIndexTr >= 0 ? reverseIndex(lastIndexTr) : -1;
        }

        /**
         * Öğenin son indisini döndürür.
         * @param object Aranacak öğe.
         * @return Öğenin son indisini döndürür.
         */
        @Override
        public int lastIndexOf(@NullableDecl final Object object)
        {
            // The last match in reverse order is the first match in forward order.
            int indexOfTr = forward.indexOf(object);
            return indexOfTr >= 0 ? reverseIndex(indexOfTr) : -1;
        }

        /**
         * Asıl listeyi döner.
         * @return Ters çevrilen liste döner.
         */
        @Override
        public ImmutableList<E> reverse()
        {
            // Reversing twice gives back the original list rather than a nested wrapper.
            return forward;
        }

        /**
         * Parçayı ters olarak döner.
         * @param fromIndex Başlangıç.
         * @param toIndex Bitiş.
         * @return Parçayı ters olarak döner.
         */
        @Override
        public ImmutableList<E> subList(int fromIndex, int toIndex)
        {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            // Offsets map as size minus offset and swap ends. With size 5, range [1,3) becomes
            // forward [2,4), which is then reversed.
            return forward.subList(reverseOffset(toIndex), reverseOffset(fromIndex)).reverse();
        }

        /**
         * İndisi tersine çevirir.
         * @param index İndis.
         * @return Ters indisi döner.
         */
        public final int reverseIndex(final int index)
        {
            // Maps an element index, so size 5 maps 1 to 3.
            return size() - 1 - index;
        }

        /**
         * Ters ofseti hesaplar.
         * @param offset Ofset.
         * @return Ters ofset döner.
         */
        public final int reverseOffset(final int offset)
        {
            // Maps a boundary offset, not an element index, so size 5 maps 0 to 5 and 5 to 0.
            return size() - offset;
        }

        /**
         * Bu listenin boyutunu döndürür.
         * @return Boyutu döner.
         */
        @Override
        public int size()
        {
            return forward.size();
        }
    }

    /**
     * Bu listenin içindeki bir parça.
     */
    public class SubList extends ImmutableList<E>
    {
        /**
         * Ofset değeri.
         */
        public final transient int offset;
        /**
         * Uzunluk.
         */
        public final transient int length;

        /**
         * Parçanın yaratıcısı.
         * @param offset Başlangıç ofseti.
         * @param length Uzunluk.
         */
        public SubList(int offset, int length)
        {
            // Bound to the enclosing list. Offset and length are relative to that list and are not
            // checked here.
            this.offset = offset;
            this.length = length;
        }

        /**
         * Parçadaki öğeye ulaşır.
         * İndis parçanın başına göredir.
         * @param index İndis.
         * @return Öğe döner.
         */
        @Override
        public E get(int index)
        {
            // Checked against the view's length, not the parent's size, then shifted by offset.
            Preconditions.checkElementIndex(index, length);
            return ImmutableList.this.get(index + offset);
        }

        /**
         * İç diziyi döndürür.
         * @return Orjinal listeden elde edilen dizi döner.
         */
        @Override
        public Object[] internalArray()
        {
            return ImmutableList.this.internalArray();
        }

        /**
         * Bitiş bilgisi.
         * @return Parça için bitiş değerini döner.
         */
        @Override
        public int endOffset()
        {
            // Offsets nest, so a view of a view adds each level's offset onto the parent's start.
            return ImmutableList.this.startOffset() + offset + length;
        }

        @Override
        public int startOffset()
        {
            return ImmutableList.this.startOffset() + offset;
        }

        @Override
        public ImmutableList<E> subList(int fromIndex, int toIndex)
        {
            Preconditions.checkPositionIndexes(fromIndex, toIndex, length);
            // Shifts the range into parent coordinates so the new view sits on the parent. Offset
            // 2 with range [1,3) asks the parent for [3,5).
            return ImmutableList.this.subList(
                fromIndex + offset,
                toIndex + offset);
        }

        /**
         * Boyut bilgisi.
         * @return Uzunluk döner.
         */
        @Override
        public int size()
        {
            return length;
        }
    }

    /**
     * Liste üzerinde gezen bir {@link ImmutableListIterator}.
     * Sadece önceki ve sonraki öğeler alınır, hiçbir şey değişmez.
     * @param <E> Öğe tipi.
     */
    public static class ListItr<E> extends IndexedListIterator<E>
    {
        /**
         * Orjinal liste.
         */
        public final ImmutableList<E> list;

        /**
         * Üreten liste ile başlatılır.
         * @param l Orjinal liste.
         * @param start Nereden başlayacağı.
         */
        public ListItr(ImmutableList<E> l, int start)
        {
            // The size is read once, when the iterator is created.
            super(l.size(), start);
            this.list = l;
        }

        /**
         * Belirtilen indisten öğeyi alır.
         * @param index İndis.
         * @return Öğe döner.
         */
        @Override
        public E get2(int index)
        {
            return list.get(index);
        }
    }
}
