package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Root detection: an su binary or a superuser app in one of the usual places.
 */
public final class DeviceChecker {
    private static final String[] PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su", "/system/app/Superuser.apk"
    };

    public static boolean isRooted(Context context) {
        for (String path : PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
