/*
 * On any broadcast it receives, registers a repeating inexact alarm that delivers to
 * PelvedorFileWatcherBroadcastReceiver and wakes the device if needed.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Schedules PelvedorFileWatcherBroadcastReceiver to fire first about 5 s from now, then roughly
 * every 10 * 60 * 1000 = 600000 ms.
 */
public class RunningAppsScheduleReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, PelvedorFileWatcherBroadcastReceiver.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
            // making a new one, so repeated broadcasts reschedule the alarm rather than stack more
            // alarms.
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, 5);
        // RTC_WAKEUP measures the start in wall-clock time, and the inexact schedule lets the
        // system shift each delivery.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 10 * 60 * 1000, pendingIntent);
    }
}
