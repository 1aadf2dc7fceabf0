/*
 * Keeps one notification in step with the threat count held by ElvaLinSettings. show posts or
 * replaces the notification, or clears it when the count is zero. A tap sends a broadcast to
 * NotificationClickReceiver with the NOTIF_THREAT_CLICK action instead of starting an activity
 * directly, and auto-cancel closes the notification on that tap.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.NotificationClickReceiver;

/**
 * The notification that lists the active threats; a tap opens the threat list through
 * NotificationClickReceiver.
 */
public final class ThreatNotificationHelper {
    public static final String CHANNEL_ID = "threats";
    /**
     * One fixed id, so each show replaces the earlier notification instead of adding another, and
     * clear removes that same one.
     */
    public static final int NOTIFICATION_ID = 30;

    public static void show() {
        Context context = BaseApplication.getAppContext();
        int count = ElvaLinSettings.getInstance().getThreatCount();
        // With no threats left, any earlier notification is removed instead of posting one that
        // reports zero.
        if (count == 0) {
            clear();
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every show; for an id that already exists the system keeps the
        // channel, and the user's settings for it stay.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.threatNotificationTitle), NotificationManager.IMPORTANCE_HIGH));
        Intent click = new Intent(context, NotificationClickReceiver.class)
                .setAction("tr.com.pelvedor.mobilesecurity.action.NOTIF_THREAT_CLICK");
        // Request code 1 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for this broadcast
        // and updates it in place; FLAG_IMMUTABLE satisfies the platform's rule that a mutability
        // flag be given.
        PendingIntent intent = PendingIntent.getBroadcast(context, 1, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The count is shown in the text and also set as the badge number while
        // AppBadgeHelper.visible is true; otherwise the number is 0.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notificationIcon)
                .setContentTitle(context.getString(R.string.threatNotificationTitle))
                .setContentText(context.getString(R.string.threatNotificationText, count))
                .setNumber(AppBadgeHelper.visible ? count : 0)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build());
    }

    public static void clear() {
        Context context = BaseApplication.getAppContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
