/*
 * Adds an element count to the enumerable native wrapper, read through get_Count and a ByReference
 * out value.
 */
package tr.com.welnoria.deepblack;

public class IReadOnlyCollection extends IEnumerable {

    //static
    public static Guid IID = new Guid("{09089553-4B40-4F32-A2F0-1B5CD31B6B82}");

    //constructor
    public IReadOnlyCollection(long instance) {
        super(instance);
    }

    // properties
    public native int get_Count(ByReference value);
    public int getCount() {
        ByReference reference = new ByReference();
        // A failed call or an empty reference gives 0, which cannot be told apart from an empty
        // collection.
        if (HRESULT.succeeded(get_Count(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
}
