/*
 * Represents a 16-byte globally unique identifier held in a Structure buffer, built from raw
 * bytes, from its four numeric fields, or from text. Text goes through tryParse, which uses
 * GuidSegmentParserContext to read fixed-width hexadecimal runs and then packs the fields with the
 * field constructor. That constructor writes Data1, Data2 and Data3 little-endian, followed by the
 * eight tail bytes in order, the usual binary GUID layout.
 */
package com.elvalin.deepblack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Guid extends Structure {

    /**
     * Byte length passed to the Structure base; fromBinary checks input against the literal 16.
     */
    public static int SIZE = 16;

    public Guid() {
        super(SIZE);
    }

    /**
     * Rejects any array that is not exactly 16 bytes; a null array throws NullPointerException
     * when its length is read.
     */
    public static Guid fromBinary(byte[] data) {
        if (data.length != 16) {
            throw new IllegalArgumentException("Invalid data length: " + data.length);
        }

        Guid result = new Guid();
        result.assign(data, 0);

        return result;
    }

    /**
     * Accepts 32 hex digits in either case, plain or split 8-4-4-4-12 by dashes, optionally
     * wrapped in {} or [] and surrounded by whitespace. Example: "
     * {9A99FD02-4306-451A-A8F1-A69B25AEA789} " parses, while a string with a dash missing after
     * Data1 fails, because dashes must appear at all four places or none. On failure result is
     * left unchanged. A null string throws from the parser context constructor.
     */
    public static boolean tryParse(String guid, Guid result) {
        GuidSegmentParserContext context = new GuidSegmentParserContext(guid);

        // Fewer than 32 characters cannot hold all the digits.
        if (context.length() < 32)
            return false;

        // Skip starting whitespace characters (surrounding it with braces may happen) 
        while (context.hasData() && Character.isWhitespace(context.getChar()))
            context.skip();

        // No, this is an empty or whitespace-only guid string...
        if (context.offset() == context.length())
            return false;

        // Markers storage. Applied closing braces will be checked later in-place
        char markClosingBrace = 0;

        // Start of the {} wrapped or just unwrapped passed value 
        char firstChar = context.getChar();
        // The opening bracket decides the required closing one. Without an opening bracket, a
        // trailing bracket makes the string fail, because characters remain after the last
        // segment.
        if (firstChar == '{') {
            context.skip();
            markClosingBrace = '}';
        } else if (firstChar == '[') {
            context.skip();
            markClosingBrace = ']';
        }

        byte[] tail = new byte[8];
        boolean hasDashes = false;

        // Scanning Data1 part (must be exactly 8 symbols)

        if (context.tryParseSegment(8)) {
            // Eight hex digits can reach 0xFFFFFFFF; the int cast keeps that bit pattern as a
            // negative int.
            int Data1 = (int) context.getResult();

            // A dash right after Data1 turns on dash mode, which then requires a dash after Data2,
            // after Data3 and after the fourth group.
            if (context.hasData() && context.getChar() == '-') {
                context.skip();
                hasDashes = true;
            }

            short Data2 = 0;
            short Data3 = 0;

            // Scanning Data2 part (must be exactly 4 symbols)

            if (context.tryParseSegment(4)) {
                Data2 = (short) (context.getResult() & 0xFFFF);

                if (hasDashes) {
                    if (!context.hasData() || context.getChar() != '-') {
                        return false;
                    }

                    context.skip();
                }

                // Scanning Data3 part (must be exactly 4 symbols)

                if (context.tryParseSegment(4)) {
                    Data3 = (short) (context.getResult() & 0xFFFF);

                    if (hasDashes) {
                        if (!context.hasData() || context.getChar() != '-') {
                            return false;
                        }

                        context.skip();
                    }

                    // Scanning first two bytes of the tail part (must be exactly 4 symbols)

                    for (int i = 0; i < 2; i++) {
                        if (context.tryParseSegment(2)) {
                            tail[i] = (byte) (context.getResult() & 0xFF);
                        } else {
                            return false;
                        }
                    }

                    if (hasDashes) {
                        if (!context.hasData() || context.getChar() != '-') {
                            return false;
                        }

                        context.skip();
                    }

                    // Scanning last six bytes of the tail part (must be exactly 12 symbols)

                    for (int i = 2; i < 8; i++) {
                        if (context.tryParseSegment(2)) {
                            tail[i] = (byte) (context.getResult() & 0xFF);
                        } else {
                            return false;
                        }
                    }

                    if (markClosingBrace != 0) {
                        if (!context.hasData() || context.getChar() != markClosingBrace)
                            return false;

                        context.skip();
                    }

                    // Skipping ending whitespace characters
                    while (context.hasData() && Character.isWhitespace(context.getChar()))
                        context.skip();

                    // Any leftover non-whitespace character rejects the whole string.
                    if (context.hasData())
                        return false;

                    // Builds a temporary Guid from the fields and copies it into result.
                    result.assign(new Guid(Data1, Data2, Data3, tail));

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Data1 0x9A99FD02 is stored as bytes 02 FD 99 9A, and Data2 0x4306 as 06 43. Data4 must hold
     * at least 8 bytes, and only its first 8 are used.
     */
    public Guid(int Data1, short Data2, short Data3, byte[] Data4) {
        this();

        ByteBuffer buffer = ByteBuffer.allocateDirect(SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putInt(Data1);
        buffer.putShort(Data2);
        buffer.putShort(Data3);

        for (int index = 0; index < 8; ++index) {
            buffer.put(Data4[index]);
        }

        assign(buffer);
    }

    public Guid(Guid other) {
        this();
        assign(other);
    }

    /**
     * Throws IllegalArgumentException for any text that tryParse rejects.
     */
    public Guid(String guid) {
        this();
        if (!tryParse(guid, this)) {
            throw new IllegalArgumentException("Not a valid GUID string: " + guid);
        }
    }

    public Guid(byte[] data) {
        // Checks the length through fromBinary, then copies the temporary Guid.
        this(fromBinary(data));
    }

    // Parser helper for the hexadecimal segments of a GUID string
    public static class GuidSegmentParserContext {
        private char[] _input;
        private int _offset;
        private int _length;
        /**
         * Value of the last successful tryParseSegment, and 0 after a failed one.
         */
        private long _result;

        public GuidSegmentParserContext(String value) {
            _input = value.toCharArray();
            _offset = 0;
            _length = _input.length;
            _result = 0;
        }

        public char getChar() {
            // No bounds check here; callers test hasData first.
            return _input[_offset];
        }

        public long getResult() {
            return _result;
        }

        public boolean hasData() {
            return _offset < _length;
        }

        public int length() {
            return _length;
        }

        public int offset() {
            return _offset;
        }

        public void skip() {
            _offset++;
        }

        /**
         * Reads exactly length hex digits from the offset, shifting four bits per digit, so "4306"
         * gives 0x4306. On success the offset moves past the run. On too little input or a non-hex
         * character, the offset stays put and the result is 0. tryParse calls it with 2, 4 and 8.
         */
        public boolean tryParseSegment(int length) {
            long value = 0;
            _result = 0;
            int idx = _offset;
            int to = _offset + length;

            if (idx < _length && to <= _length) {
                while (idx < to) {
                    int digit = Character.digit(_input[idx], 16);
                    if (digit < 0) return false;
                    value = (value << 4) | digit;
                    idx++;
                }

                if (idx == to) {
                    _offset = to;
                    _result = value;
                    return true;
                }
            }

            return false;
        }
    }
}
