/*
 * A wakeful broadcast receiver that restarts background services while any screen is on. When
 * real-time protection is on and no file watcher exists, it ensures the file watcher service is
 * running. It ensures the installation service whenever that service is missing, whatever the
 * protection setting. Every exception is caught and logged.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import androidx.legacy.content.WakefulBroadcastReceiver;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

public class ElvaLinFileWatcherBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Returns true if any display is in a state other than STATE_OFF, so doze or dim states count
     * as on. A null context gives false.
     */
    public boolean isAnyDisplayOn(Context context) {
        if (context == null) {
            return false;
        }

        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        boolean screenOn = false;
        int state;
        for (Display display : dm.getDisplays()) {
            state = display.getState();
            if (state != Display.STATE_OFF) {
                screenOn = true;
            }
        }
        return screenOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d("ElvaLinService", "File watcher broadcast receiver started");
            // The file watcher needs both real-time protection and a display that is on.
            if (ElvaLinSettings.getInstance().isRealTimeProtection() && isAnyDisplayOn(BaseApplication.getAppContext())) {
                if (BaseApplication.getInstance().getFileWatcher() == null) {
                    BaseApplication.getInstance().ensureFileWatcherService();
                }
            }

            // This check does not depend on the protection setting.
            if (isAnyDisplayOn(BaseApplication.getAppContext())) {
                if (BaseApplication.getInstance().getInstallationService() == null) {
                    BaseApplication.getInstance().ensureInstallationService();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("FileWatcherRcv", "Crash");
        }
    }
}
