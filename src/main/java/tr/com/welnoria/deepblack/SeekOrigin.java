/*
 * Integer codes 0 to 2 naming a seek origin: BEGIN, CURRENT or END.
 */
package tr.com.welnoria.deepblack;

public class SeekOrigin {
    public static final int BEGIN=0;
    public static final int CURRENT=1;
    public static final int END=2;
}
