/*
 * Dagger factory that supplies the primary Service: get(), the static provide() and the Holder
 * singleton all lead to ServiceFactory.createPrimary(), so each call yields a new PrimaryService.
 */
package app.factory2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrimaryProvider implements Factory<Service> {

    @Override
    public Service get() {
        return PrimaryProvider.provide();
    }

    /**
     * The nested Holder class is initialized only on first use, so INSTANCE is created lazily and
     * once per class loader.
     */
    public static final class Holder {
        public static final PrimaryProvider INSTANCE = new PrimaryProvider();

        public static PrimaryProvider getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns the shared instance of {@link PrimaryProvider}
     */
    public static PrimaryProvider getInstance() {
        return Holder.getInstance();
    }

    /**
     * Provides {@link Service}
     */
    public static Service provide() {
        // Throws NullPointerException with this message if createPrimary() returns null.
        return Preconditions.checkNotNull(ServiceFactory.createPrimary(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
