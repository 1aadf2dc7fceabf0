/*
 * Immutable collection backed by the prefix of an array: only the first length slots of elements
 * count. The array reference is stored and exposed through internalArray exactly as given, so no
 * one may modify it afterwards.
 */
package unnamed;

import java.util.Objects;

public class ImmutableObjectArray<E> extends ImmutableCollection<E> {
    /**
     * Shared empty instance with length zero.
     */
    public static final ImmutableCollection<Object> EMPTY = new ImmutableObjectArray<>(new Object[0], 0);

    public final transient Object[] elements;
    public final transient int length;

    public ImmutableObjectArray(Object[] elements, int arrayLength) {
        this.elements = elements;
        this.length = arrayLength;
    }

    /**
     * Copies the live slots to target starting at offset and returns the next free index. Example:
     * length 3 at offset 5 fills slots 5 to 7 and returns 8.
     */
    @Override public int copyIntoArray(Object[] target, int offset) {
        System.arraycopy(elements, 0, target, offset, length);
        return offset + length;
    }

    @Override public Object[] internalArray() {
        return elements;
    }

    @Override public int internalArrayEnd() {
        return length;
    }

    @Override public int internalArrayStart() {
        return 0;
    }

    @Override public boolean isPartialView() {
        return false;
    }

    /**
     * The index must lie in [0, length). A null slot fails requireNonNull with a
     * NullPointerException.
     */
    @Override public E get(int i) {
        Preconditions.checkElementIndex(i, length);
        return (E) Objects.requireNonNull(elements[i]);
    }

    @Override public int size() {
        return length;
    }
}
