package app.factory2;

/**
 * Only static helpers, and each call creates a new Service instance.
 */
public abstract class ServiceFactory {

    /**
     * Instantiates the primary implementation of {@link Service}
     */
    public static Service createPrimary() {
        return new PrimaryService();
    }

    /**
     * Instantiates the fallback implementation of {@link Service}
     */
    public static Service createFallback() {
        return new FallbackService();
    }
}
