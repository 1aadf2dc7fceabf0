/*
 * Suite mask bit flags. Each nonzero constant is a distinct power of two, so flags combine with OR
 * and are tested with AND; for example, ENTERPRISE | TERMINAL is 18.
 */
package tr.com.welnoria.deepblack;

public class PlatformSuiteMask {
    public static final int NONE= 0;
    public static final int SMALL_BUSINESS=1;
    public static final int ENTERPRISE=2;
    public static final int BACK_OFFICE=4;
    public static final int TERMINAL=16;
    public static final int SMALL_BUSINESS_RESTRICTED=32;
    public static final int EMBEDDED_NT=64;
    public static final int DATACENTER=128;
    public static final int SINGLE_USER_TS=256;
    public static final int PERSONAL=512;
    public static final int BLADE =1024;
    public static final int STORAGE_SERVER = 8192;
    public static final int COMPUTE_SERVER = 16384;
    public static final int HOME_SERVER=32768;
}
