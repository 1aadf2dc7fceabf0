/*
 * Adds indexed access to the read-only native collection. getItem asks get_Item for the element at
 * an index and converts it to the requested class.
 */
package tr.com.welnoria.deepblack;

public class IReadOnlyList extends IReadOnlyCollection {

    //static
    public static Guid IID = new Guid("{84191B6D-49F2-4F9E-BCAC-082A52FDCB05}");

    //constructor
    public IReadOnlyList(long instance) {
        super(instance);
    }

    // properties
    public native int get_Item(int index,ByReference value);
    public  <T> T getItem(int index,Class<T> clazz) {
        ByReference reference = new ByReference();
        // Null is returned when the native call reports failure for the index or the value cannot
        // be supplied as clazz, so callers must null-check.
        if (HRESULT.succeeded(get_Item(index,reference))) {
            T value = reference.getValue(clazz);
            if (value != null)
                return value;
        }
        return null;
    }
}
