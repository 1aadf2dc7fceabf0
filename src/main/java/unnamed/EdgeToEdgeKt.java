/*
 * Lets an activity draw behind the system bars on SDK 35 and later and gives both bars light
 * appearances. Earlier versions are left unchanged.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class EdgeToEdgeKt {
    public static void enableEdgeToEdge(Activity activity) {
        // -1 is the ARGB value 0xFFFFFFFF, opaque white.
        enableEdgeToEdgeWithNavColor(activity, -1);
    }

    public static void enableEdgeToEdgeWithNavColor(Activity activity, int i) {
        // Below SDK 35 the method returns before touching the window.
        if (Build.VERSION.SDK_INT < 35) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(activity.getWindow(), decorView);
        activity.getWindow().setNavigationBarColor(i);
        windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
        windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
    }
}
