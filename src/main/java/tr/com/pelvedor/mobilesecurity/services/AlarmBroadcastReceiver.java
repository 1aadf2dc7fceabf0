/*
 * Reacts to an alarm broadcast by making sure the app's background services are running. The file
 * watcher is only started when real-time protection is on, while the installation service is
 * ensured on every alarm.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BaseApplication instance = BaseApplication.getInstance();

            // With no application instance there is nothing to start services through, so the
            // alarm is ignored.
            if (instance == null) {
                return;
            }

            // If the setting is off, only the file watcher is skipped; the installation service
            // below still starts.
            if (ElvaLinSettings.getInstance().isRealTimeProtection()) {
                instance.ensureFileWatcherService();
            }

            instance.ensureInstallationService();
        } catch (Exception e) {
            Log.e("PelvedorService", "AlarmBroadcastReceiver error", e);
        }
    }
}
