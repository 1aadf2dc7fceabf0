/*
 * Integer codes naming an operating system platform, from UNKNOWN at 0 to WINDOWS at 5.
 */
package tr.com.welnoria.deepblack;

/***********************************************************************************************************************
 Platform type constants
 ***********************************************************************************************************************/

public final class PlatformType {
    /**
     * 0 is also what IPlatformInfo.getPlatform returns on a failed read, so a failure reads as
     * UNKNOWN.
     */
    public static final int UNKNOWN=0;
    public static final int ANDROID=1;
    public static final int IOS=2;
    public static final int LINUX=3;
    public static final int MACOS=4;
    public static final int WINDOWS=5;
}
