/*
 * Holds one public, mutable static int resource identifier that any code can reassign.
 */
package unnamed;

public abstract class ResourceIds {
    public static int resId = 2131231133;
}
