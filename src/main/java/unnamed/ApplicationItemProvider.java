package unnamed;

/**
 * Holds the application whose details are on screen, for a details screen opened without one.
 */
public final class ApplicationItemProvider {
    private static final ApplicationItemProvider instance = new ApplicationItemProvider();
    public volatile ApplicationItem current;

    public static ApplicationItemProvider getInstance() {
        return instance;
    }

    public ApplicationItem getCurrent() {
        return current;
    }
}
