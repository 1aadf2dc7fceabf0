/*
 * Keeps at most one process-wide partial wake lock, built from the application context;
 * acquireWakeLock and releaseWakeLock pair up, and each returns true only when that call changed
 * the held state.
 */
package app.power;

import android.content.Context;
import android.os.PowerManager;

import tr.com.pelvedor.mobilesecurity.BaseApplication;

public class WakeLockHolder {

    public static final String TAG = "o1.b";

    /**
     * Volatile so the unsynchronized null checks see a lock published by another thread; non-null
     * from acquire until release.
     */
    public static volatile PowerManager.WakeLock wakeLock;
    public static final Object LOCK = new Object();

    public static boolean acquireWakeLock() {
        if (wakeLock == null) {
            synchronized (LOCK) {
                // The second check under LOCK stops two racing callers from both creating and
                // acquiring a lock.
                if (wakeLock == null) {
                    PowerManager powerManager = (PowerManager) BaseApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
                    wakeLock = (powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG));
                    // Acquired without a timeout, so it stays held until releaseWakeLock runs.
                    wakeLock.acquire();
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean releaseWakeLock() {
        if (wakeLock != null) {
            synchronized (LOCK) {
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                    return true;
                }
            }
        }

        return false;
    }

}
