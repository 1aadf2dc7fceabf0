/*
 * Byte output that is also a DataSink and a WritableByteChannel; its write methods return the sink
 * itself, so calls can be chained.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface ByteSink extends DataSink, WritableByteChannel {
    SinkBuffer buffer();

    @Override
    void flush();

    ByteSink write(byte[] bytes);

    ByteSink write(byte[] bytes, int offset, int count);

    long writeAll(ReadableSource source);

    ByteSink writeByte(int value);

    ByteSink writeByteString(ImmutableBytes bytes);

    ByteSink writeDecimalLong(long value);

    ByteSink writeHexadecimalLong(long value);

    ByteSink writeInt(int value);

    ByteSink writeShort(int value);

    ByteSink writeUtf8(String text);
}
