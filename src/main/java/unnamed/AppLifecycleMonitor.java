/*
 * Counts the started activities of one Application and reports the moments the app enters and
 * leaves the foreground. getInstance creates a single monitor and registers it for the
 * application's activity lifecycle callbacks. After that, onActivityStarted and onActivityStopped
 * move one shared counter. Listeners hear only when the counter goes from 0 to 1 or from 1 to 0.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (first activity started) and goes to the
 * background (last activity stopped), by counting started activities.
 */
public final class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    public interface LifecycleListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Tied to the Application it was registered with. A call with a different Application replaces
     * it with a fresh monitor that has no listeners.
     */
    private static AppLifecycleMonitor instance;
    private Application application;
    /**
     * A copy-on-write list, so a listener added during a callback does not disturb the loop
     * already running.
     */
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The number of activities started and not yet stopped.
     */
    private int started;

    public static synchronized AppLifecycleMonitor getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new AppLifecycleMonitor();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the first start (0 to 1) fires
        // onForeground. A second activity starting moves the counter from 1 to 2 without
        // notifying.
        if (started++ == 0) {
            for (LifecycleListener l : listeners) l.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the counter from going negative when a stop arrives without a counted
        // start. Only the step from 1 to 0 fires onBackground.
        if (started > 0 && --started == 0) {
            for (LifecycleListener l : listeners) l.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
