/*
 * Integer product type codes running from UNDEFINED at 0 to OTHER at 4.
 */
package tr.com.welnoria.deepblack;

public class PlatformProductType {
    public static final int UNDEFINED=0;
    public static final int WORKSTATION=1;
    public static final int DOMAIN_CONTROLLER=2;
    public static final int SERVER=3;
    public static final int OTHER=4;
}
