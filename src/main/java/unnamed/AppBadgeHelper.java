package unnamed;

import android.content.Context;

/**
 * The launcher badge of the app icon. Android shows it from the threat notification, so showing
 * or hiding it sets whether that notification carries the threat count.
 */
public final class AppBadgeHelper {
    public static volatile boolean visible;

    public static void show(Context context) {
        visible = true;
    }

    public static void hide(Context context) {
        visible = false;
    }
}
