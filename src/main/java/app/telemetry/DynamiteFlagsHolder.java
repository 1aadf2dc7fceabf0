/*
 * Shared holder of a BooleanFlag supplier. The supplier is built from BooleanFlagFactory and
 * wrapped by Suppliers.lazy and Suppliers.memoize. get only delegates to it, and the static
 * isEnabled reads the boolean through the shared INSTANCE.
 */
package app.telemetry;

public final class DynamiteFlagsHolder implements Supplier<BooleanFlag> {
    public static final DynamiteFlagsHolder INSTANCE = new DynamiteFlagsHolder();
    public final Supplier<BooleanFlag> delegate;

    public static boolean isEnabled() {
        return INSTANCE.get().get();
    }

    public DynamiteFlagsHolder() {
        Supplier<BooleanFlag> memoize = Suppliers.memoize(Suppliers.lazy(new BooleanFlagFactory()));
        this.delegate = memoize;
    }

    @Override
    public final BooleanFlag get() {
        return this.delegate.get();
    }
}
