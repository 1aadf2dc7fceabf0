/*
 * When real-time protection is enabled, starts RunningAppsService through startWakefulService,
 * which holds a wake lock until that service calls completeWakefulIntent.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core.AppSettings;

public class RunningAppsBroadcastReceiver extends WakefulBroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.getInstance().isRealTimeProtection()) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, RunningAppsService.class));
            Log.d("Broadcastreceive", "came");
        }
    }
}
