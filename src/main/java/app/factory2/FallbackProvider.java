/*
 * Dagger factory that supplies the fallback Service: get(), the static provide() and the lazily
 * loaded Holder singleton all lead to ServiceFactory.createFallback(), so each call yields a new
 * FallbackService.
 */
package app.factory2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FallbackProvider implements Factory<Service> {

    @Override
    public Service get() {
        return FallbackProvider.provide();
    }

    public static final class Holder {
        public static final FallbackProvider INSTANCE = new FallbackProvider();

        public static FallbackProvider getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns the shared instance of {@link FallbackProvider}
     */
    public static FallbackProvider getInstance() {
        return Holder.getInstance();
    }

    /**
     * Provides {@link Service}
     */
    public static Service provide() {
        // Preconditions.checkNotNull throws NullPointerException with this message if the factory
        // method ever returns null.
        return Preconditions.checkNotNull(ServiceFactory.createFallback(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
