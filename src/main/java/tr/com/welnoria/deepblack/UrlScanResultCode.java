/*
 * Integer outcome codes for a URL scan, running from FAILED at 0 through SUSPICIOUS at 8, each
 * name mapped to one distinct value.
 */
package tr.com.welnoria.deepblack;

public class UrlScanResultCode {
    public static final int FAILED=0;
    public static final int CLEAN=1;
    public static final int WHITELISTED=2;
    public static final int MALWARE=3;
    public static final int PHISHING=4;
    public static final int SCANNER=5;
    public static final int SPAM=6;
    public static final int BOTNET=7;
    public static final int SUSPICIOUS=8;
}
