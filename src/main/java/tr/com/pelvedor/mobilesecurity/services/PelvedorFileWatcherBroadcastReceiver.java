/*
 * Runs on each broadcast it receives: from the repeating alarm, and from the ACTION_ALL_APPS
 * filter registered by PelvedorFileWatcher. When any display is on, it starts PelvedorFileWatcher
 * with the START action, but only if real-time protection is enabled, and it always starts
 * AppInstallationService. Both services are started as foreground services on API 26 and above.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core.AppSettings;

import tr.com.pelvedor.mobilesecurity.BaseApplication;

public class PelvedorFileWatcherBroadcastReceiver extends WakefulBroadcastReceiver
{

    public PelvedorFileWatcherBroadcastReceiver() {
    }

    /**
     * A null context counts as screen off. From API 20 the screen counts as on if any display is
     * not STATE_OFF; older versions ask PowerManager.isScreenOn().
     */
    public boolean isScreenActive(Context context)
    {
        if (context == null) {
            return false;
        }
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT >= 20)
        {
            DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                    break;
                }
            }
        }
        else
        {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if ((pm != null) && (pm.isScreenOn())) {
                screenOn = true;
            }
        }
        return screenOn;
    }

    public void startServiceCompat(Intent intent, Context context)
    {
        // From API 26 the started service must call startForeground shortly after it starts, or
        // the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void onReceive(Context context, Intent intent)
    {
        Log.d("PelvedorService", "File watcher broadcast receiver started");
        if (AppSettings.getInstance().isRealTimeProtection()) {
            // The screen check uses the application context, not the context passed to onReceive.
            if (isScreenActive(BaseApplication.getAppContext()))
            {
                Intent startIntent = new Intent(context, PelvedorFileWatcher.class);
                startIntent.setAction("tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_START");
                startServiceCompat(startIntent, context);
            }
        }
        if (isScreenActive(BaseApplication.getAppContext())) {
            Intent intent1 = new Intent(context, AppInstallationService.class);
            startServiceCompat(intent1, context);
        }
    }
}
