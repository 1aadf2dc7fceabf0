/*
 * Shared holder of RemoteFlagValues, built from RemoteFlagValuesFactory and wrapped by
 * Suppliers.lazy and Suppliers.memoize. The static helpers read those values through INSTANCE.
 */
package app.telemetry;

public final class RemoteFlags implements Supplier<RemoteFlagValues> {
    public static final RemoteFlags INSTANCE = new RemoteFlags();
    public final Supplier<RemoteFlagValues> delegate;

    public static boolean ensureLoaded() {
        // The result of isLoaded is discarded, and the method returns true in every case.
        INSTANCE.get().isLoaded();
        return true;
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    public RemoteFlags() {
        Supplier<RemoteFlagValues> memoize = Suppliers.memoize(Suppliers.lazy(new RemoteFlagValuesFactory()));
        this.delegate = memoize;
    }

    @Override
    public final RemoteFlagValues get() {
        return this.delegate.get();
    }
}
