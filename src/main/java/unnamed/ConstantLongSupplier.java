/*
 * Supplies the boxed long 3 from every get call; the Context given to the constructor is not kept.
 */
package unnamed;

import android.content.Context;

public final class ConstantLongSupplier implements ValueSupplier {
    public ConstantLongSupplier(Context context) {
    }

    @Override
    public final Object get() {
        return 3L;
    }
}
