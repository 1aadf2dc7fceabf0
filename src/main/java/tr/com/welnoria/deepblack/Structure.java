/*
 * Holds a fixed-size, little-endian direct byte buffer. Bytes are copied into it from a byte
 * array, another buffer or another Structure, after a size check. The capacity set in the
 * constructor is the size for every copy.
 */
package tr.com.welnoria.deepblack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Structure {
    public ByteBuffer _data;

    // constructor
    public Structure(int size)
    {
        _data = ByteBuffer.allocateDirect(size);
        // Java buffers default to big-endian, so multi-byte reads and writes through _data would
        // otherwise use the opposite order.
        _data.order(ByteOrder.LITTLE_ENDIAN);
    }

    // size
    public int size()
    {
        return _data.capacity();
    }

    // buffer
    private ByteBuffer buffer()
    {
        return _data;
    }


    // assign (byte[])
    public void assign(byte[] data,int start)
    {
        // Copies exactly size() bytes starting at start. For a 16-byte structure and a 20-byte
        // array, start may be at most 4; a start of 5 throws the size mismatch.
        if(start>=data.length)
            throw new IndexOutOfBoundsException();
        int size=this.size();
        if(data.length-start<size)
            throw new IllegalArgumentException("Size mismatch");
        for (int i = 0; i < size; i++)
        {
            byte b= data[start+i];
            this._data.put(i,b);
        }
    }

    // assign (ByteBuffer)
    public void assign(ByteBuffer data)
    {
        int size=this.size();
        // Capacity is compared and absolute get and put are used, so neither buffer's position or
        // limit is read or changed.
        if(data.capacity()!=size)
            throw new IllegalArgumentException("Size mismatch");
        for (int i = 0; i < size; i++)
        {
            byte b = data.get(i);
            this._data.put(i,b);
        }
    }

    // assign (Structure)
    public void assign(Structure p)
    {
        if(this.size()!=p.size())
            throw new IllegalArgumentException("Size mismatch");
        int size=this.size();
        for (int i = 0; i < size; i++)
        {
            byte b=p._data.get(i);
            this._data.put(i,b);
        }
    }
}
