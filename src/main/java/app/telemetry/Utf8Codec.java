/*
 * Decodes UTF-8 from signed Java bytes into UTF-16 chars. The is* helpers classify a byte by its
 * signed value. Each decode method checks one sequence, throws InvalidUtf8Exception when it is
 * bad, and writes into output at outputIndex. decodeFourBytes writes a surrogate pair and so needs
 * two free slots.
 */
package app.telemetry;

public final class Utf8Codec {
    public static boolean isOneByte(byte b) {
        return b >= 0;
    }

    /**
     * True for every byte from 0x80 to 0xDF. It therefore separates a two-byte lead from longer
     * leads only once the byte is known to be a lead byte.
     */
    public static boolean isTwoByteLead(byte b) {
        return b < -32;
    }

    public static void decodeTwoBytes(byte byte1, byte byte2, char[] output, int outputIndex) throws InvalidUtf8Exception {
        // -62 is 0xC2. The leads 0xC0 and 0xC1 could only encode values below 0x80, so they are
        // rejected as overlong.
        if (byte1 < -62 || isNotTrailingByte(byte2)) {
            throw InvalidUtf8Exception.create();
        }
        output[outputIndex] = (char) ((byte1 & 31) << 6 | (byte2 & 63));
    }

    public static boolean isThreeByteLead(byte b) {
        return b < -16;
    }

    /**
     * Continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes, so any value above -65 is
     * not one.
     */
    public static boolean isNotTrailingByte(byte b) {
        return b > -65;
    }

    public static void decodeThreeBytes(byte byte1, byte byte2, byte byte3, char[] output, int outputIndex) throws InvalidUtf8Exception {
        // Rejects a 0xE0 lead followed by a byte below 0xA0, which would be overlong. Also rejects
        // a 0xED lead followed by 0xA0 or above, which would decode into the surrogate range
        // U+D800 to U+DFFF.
        if (isNotTrailingByte(byte2) || ((byte1 == -32 && byte2 < -96) || ((byte1 == -19 && byte2 >= -96) || isNotTrailingByte(byte3)))) {
            throw InvalidUtf8Exception.create();
        }
        output[outputIndex] = (char) ((byte1 & 15) << 12 | (byte2 & 63) << 6 | (byte3 & 63));
    }

    public static void decodeFourBytes(byte byte1, byte byte2, byte byte3, byte byte4, char[] output, int outputIndex) throws InvalidUtf8Exception {
        // The shifted sum is zero only when the lead and second byte give a code point from
        // U+10000 to U+10FFFF. For lead 0xF0 (-16), the shift gives 0, so byte2 must be 0x90
        // (-112) or above for byte2+112 to stay non-negative. For lead 0xF4 (-12), the shift gives
        // 0x40000000, so byte2 must stay below 0x90.
        if (isNotTrailingByte(byte2) || (((byte1 << 28) + (byte2 + 112)) >> 30) != 0 || isNotTrailingByte(byte3) || isNotTrailingByte(byte4)) {
            throw InvalidUtf8Exception.create();
        }
        int codepoint = (byte1 & 7) << 18 | (byte2 & 63) << 12 | (byte3 & 63) << 6 | (byte4 & 63);
        // Splits the code point into a surrogate pair. For example, U+1F600 gives 0x7D + 0xD7C0 =
        // 0xD83D, then 0x200 + 0xDC00 = 0xDE00.
        output[outputIndex] = (char) ((codepoint >>> 10) + 55232);
        output[outputIndex + 1] = (char) ((codepoint & 1023) + 56320);
    }
}
