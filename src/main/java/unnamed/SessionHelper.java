package unnamed;

/**
 * Marks the start of a foreground session of the app.
 */
public final class SessionHelper {
    public static volatile long sessionStart;

    public static void onAppForeground() {
        sessionStart = System.currentTimeMillis();
    }
}
