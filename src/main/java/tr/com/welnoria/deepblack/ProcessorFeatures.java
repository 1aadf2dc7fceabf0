/*
 * Processor feature flags as distinct powers of two, so a set of features fits in one int. For
 * example, ARM_AES | ARM_CRC32 is 3.
 */
package tr.com.welnoria.deepblack;

/***********************************************************************************************************************
 Processor feature flags
 ***********************************************************************************************************************/
public final class ProcessorFeatures {
    public static final int NONE=0;
    public static final int ARM_AES=1;
    public static final int ARM_CRC32=2;
    public static final int X86_POPCNT=4;
    public static final int X86_SSE42=8;
}
