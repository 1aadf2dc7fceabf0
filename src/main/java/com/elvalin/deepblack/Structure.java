package com.elvalin.deepblack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed-size byte block with little-endian order. Its size is the buffer capacity and never
 * changes after construction.
 */
public class Structure {
    protected ByteBuffer _data;

    public Structure(int size) {
        // The buffer is direct. Little-endian order affects only multi-byte reads and writes, not
        // the byte-by-byte copies below.
        _data = ByteBuffer.allocateDirect(size);
        _data.order(ByteOrder.LITTLE_ENDIAN);
    }

    private ByteBuffer buffer() {
        return _data;
    }

    /**
     * Copy data from other structure at runtime.
     *
     * @param data The other structure to copy data from
     * @throws IllegalArgumentException If <see cref="Structure"/> sizes not equals.
     */
    public void assign(Structure data) {
        if (size() != data.size()) {
            throw new IllegalArgumentException("Size mismatch");
        }

        int rawSize = size();
        for (int i = 0; i < rawSize; ++i) {
            // Absolute get and put leave the position of both buffers unchanged.
            byte value = data._data.get(i);
            _data.put(i, value);
        }
    }

    /**
     * Obtains native structure size
     */
    public int size() {
        return _data.capacity();
    }

    /**
     * Copy native data representation to appropriate <see cref="Structure"/> structure.
     *
     * @param data Must be a buffer representing the raw native data.
     * @throws IllegalArgumentException If data sizes not equals <see cref="Structure"/> sizes.
     */
    public void assign(ByteBuffer data) {
        int rawSize = size();
        // Capacity is compared, not remaining bytes. Copying always starts at index 0, whatever
        // the source buffer's position or limit.
        if (data.capacity() != rawSize) {
            throw new IllegalArgumentException("Size mismatch");
        }

        for (int i = 0; i < rawSize; ++i) {
            byte value = data.get(i);
            _data.put(i, value);
        }
    }

    /**
     * Copy native data representation to appropriate <see cref="Structure"/> structure.
     *
     * @param data   Must be a array of bytes representing the raw native data.
     * @param offset Offset in <paramref name="data"/> array.
     * @throws IllegalArgumentException   If available size of data array is not enough to obtain native structure.
     * @throws IndexOutOfBoundsException  If data offset is large than the size of data array.
     */
    public void assign(byte[] data, int offset) {
        if (offset >= data.length) {
            throw new IndexOutOfBoundsException();
        }

        int rawSize = size();
        // Example: size 8 and an array of length 10 accept offset 2, which leaves 8 bytes, but
        // reject offset 3, which leaves 7.
        if (data.length - offset < rawSize) {
            throw new IllegalArgumentException("Size mismatch");
        }

        for (int i = 0; i< rawSize; ++i) {
            byte value = data[offset + i];
            _data.put(i, value);
        }
    }
}
