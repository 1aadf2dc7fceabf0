/*
 * Scan outcome codes; FAILED, 0, also stands for an unreadable result.
 */
package tr.com.welnoria.deepblack;

public final class ScanResultCode {
    public static final int FAILED=0;
    public static final int CLEAN=1;
    public static final int THREAT=2;
    public static final int RISK=3;

}
