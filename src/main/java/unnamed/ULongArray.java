/*
 * Read-only Collection view over a long array whose values are treated as unsigned 64-bit numbers.
 * The array passed in is kept as it is, not copied. Almost every instance method delegates to a
 * static helper that takes the raw storage, so the same logic also works on a bare array. Elements
 * come out as boxed UnsignedLong objects, and every mutating Collection method throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ULongArray implements Collection, MappedMarker {

    /**
     * Backing array shared with whoever supplied it; the static set helper writes into it
     * directly, and any other holder of the same array sees those writes.
     */
    public final long[] storage;

    public ULongArray(long[] storage) {
        this.storage = storage;
    }

    public static final ULongArray box(long[] storage) {
        return new ULongArray(storage);
    }

    /**
     * Returns a zero-filled raw array of the given length, not a wrapper object.
     */
    public static long[] ofSize(int size) {
        return fromStorage(new long[size]);
    }

    public static long[] fromStorage(long[] storage) {
        Checks.checkParameterNotNull(storage, "storage");
        return storage;
    }

    public static boolean storageContains(long[] storage, long value) {
        return ArrayHelpers.contains(storage, value);
    }

    public static boolean storageContainsAll(long[] storage, Collection elements) {
        Checks.checkParameterNotNull(elements, "elements");
        // An empty collection is always contained, even in empty storage.
        if (elements.isEmpty()) {
            return true;
        }
        for (Object element : elements) {
            // Each element must be an UnsignedLong whose raw value appears in storage; any other
            // type, including null, makes the whole check fail.
            if (element instanceof UnsignedLong && ArrayHelpers.contains(storage, ((UnsignedLong) element).unbox())) {
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean storageEquals(long[] storage, Object other) {
        // Only another ULongArray can be equal, so even a raw long[] with the same contents
        // returns false.
        if (!(other instanceof ULongArray)) {
            return false;
        }
        if (!Checks.areEqual(storage, ((ULongArray) other).getStorage())) {
            return false;
        }
        return true;
    }

    public static final long get(long[] storage, int index) {
        // There is no extra bounds check: an index outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return UnsignedLong.create(storage[index]);
    }

    public static int storageSize(long[] storage) {
        return storage.length;
    }

    public static int storageHashCode(long[] storage) {
        // The hash is based on contents, so two arrays with the same values hash alike.
        return Arrays.hashCode(storage);
    }

    public static boolean storageIsEmpty(long[] storage) {
        return storage.length == 0;
    }

    public static Iterator storageIterator(long[] storage) {
        return new StorageIterator(storage);
    }

    public static final void set(long[] storage, int index, long value) {
        // This writes the raw bit pattern into the shared array, even though the collection view
        // itself is read-only.
        storage[index] = value;
    }

    public static String storageToString(long[] storage) {
        // For example, storage {1, 2} gives ULongArray(storage=[1, 2]); values print as signed
        // longs, so anything above Long.MAX_VALUE shows as negative.
        return "ULongArray(storage=" + Arrays.toString(storage) + ")";
    }

    @Override
    public boolean add(Object element) {
        // Every mutating Collection method throws like this one, so the contents never change
        // through the Collection interface.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean contains(Object element) {
        // Anything that is not an UnsignedLong, including null or a plain Long, is never
        // contained.
        if (!(element instanceof UnsignedLong)) {
            return false;
        }
        return containsLong(((UnsignedLong) element).unbox());
    }

    @Override
    public boolean containsAll(Collection elements) {
        Checks.checkParameterNotNull(elements, "elements");
        return storageContainsAll(storage, elements);
    }

    public boolean containsLong(long value) {
        return storageContains(storage, value);
    }

    @Override
    public boolean equals(Object other) {
        return storageEquals(storage, other);
    }

    @Override
    public int hashCode() {
        return storageHashCode(storage);
    }

    @Override
    public boolean isEmpty() {
        return storageIsEmpty(storage);
    }

    @Override
    public Iterator iterator() {
        return storageIterator(storage);
    }

    public int getSize() {
        return storageSize(storage);
    }

    public final long[] getStorage() {
        return storage;
    }

    @Override
    public boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public int size() {
        // size() and getSize() both report the array length.
        return getSize();
    }

    @Override
    public Object[] toArray() {
        return CollectionArrays.toArray(this);
    }

    @Override
    public String toString() {
        return storageToString(storage);
    }

    @Override
    public Object[] toArray(Object[] array) {
        Checks.checkParameterNotNull(array, "array");
        return CollectionArrays.toTypedArray(this, array);
    }

    /**
     * Iterator over a raw array with its own cursor; it reads the array live, so writes made
     * through set after the iterator was created are seen.
     */
    public static final class StorageIterator implements Iterator, MappedMarker {

        /**
         * The cursor starts at 0 and is advanced only by nextValue.
         */
        public int index;
        public final long[] array;

        public StorageIterator(long[] array) {
            Checks.checkParameterNotNull(array, "array");
            this.array = array;
        }

        public long nextValue() {
            int index = this.index;
            long[] array = this.array;
            // Past the end it throws NoSuchElementException carrying the cursor, for example "3"
            // for a three-element array.
            if (index >= array.length) {
                throw new NoSuchElementException(String.valueOf(this.index));
            }
            // The cursor moves forward one step for each value returned.
            this.index = index + 1;
            return UnsignedLong.create(array[index]);
        }

        @Override
        public boolean hasNext() {
            return this.index < this.array.length;
        }

        @Override
        public Object next() {
            // The raw value is boxed as an UnsignedLong, the same type that contains accepts.
            return UnsignedLong.box(nextValue());
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
