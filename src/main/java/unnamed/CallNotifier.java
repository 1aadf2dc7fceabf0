/*
 * Posts a notification for a blocked call, with a fixed title and the caller's contact name,
 * number or a fallback text; a tap opens the app's launch activity. Every call reuses one channel
 * and one notification id.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import tr.com.pelvedor.mobilesecurity.R;

/** Tells the user a call was blocked; a tap opens the app. */
public class CallNotifier {
    public static final String CHANNEL_ID = "blocked_calls";
    /**
     * Fixed id, so each new blocked call replaces the previous notification instead of stacking.
     * It is also the pending intent's request code.
     */
    public static final int NOTIFICATION_ID = 40;

    private final Context context;

    public CallNotifier(Context context) {
        // Keeps the application context so the notifier does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void notifyCall(String number, String name) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Creating a channel that already exists only updates its name, so this runs on every
        // notification.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.blocked_call_channel), NotificationManager.IMPORTANCE_DEFAULT));
        // Prefers the contact name, then the raw number, then the o4 string when both are null.
        String caller = name != null ? name
                : number != null ? number : context.getString(R.string.o4);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Falls back to an empty Intent so the pending intent can still be built.
        if (open == null) open = new Intent();
        PendingIntent intent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notificationIcon)
                .setContentTitle(context.getString(R.string.blocked_call_title))
                .setContentText(caller)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build());
    }
}
