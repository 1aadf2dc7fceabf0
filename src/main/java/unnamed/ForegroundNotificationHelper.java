/*
 * Builds the low-priority ongoing notification that a running service shows. The channel is
 * created on every build; once it exists Android treats this as a no-op apart from name updates,
 * so callers need no separate setup. A tap sends a broadcast with a fixed action to
 * NotificationClickReceiver rather than opening a screen directly.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.services.NotificationClickReceiver;

/**
 * The ongoing notification of the protection services; a tap opens the app through
 * NotificationClickReceiver.
 */
public final class ForegroundNotificationHelper {
    /**
     * Used both as the channel id and for the builder; a different value would create a new
     * channel while the old one stays in the system settings.
     */
    public static final String CHANNEL_ID = "com.elvalin.mobile.security";

    /**
     * A fixed id, so posting again with it, or starting in the foreground with it, replaces the
     * notification instead of adding another.
     */
    public static int getNotificationId() {
        return 20;
    }

    public static Notification buildNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel keeps the importance it was first created with; later calls update only its
        // name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.serviceNotificationTitle), NotificationManager.IMPORTANCE_LOW));
        Intent click = new Intent(context, NotificationClickReceiver.class)
                .setAction("tr.com.pelvedor.mobilesecurity.action.NOTIF_SERVICE_CLICK");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds, and
        // FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOnlyAlertOnce stops rebuilt notifications from alerting again, and the low channel
        // importance already makes the first one silent.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notificationIcon)
                .setColor(ContextCompat.getColor(context, R.color.notificationColor))
                .setContentIntent(intent)
                .setContentTitle(context.getString(R.string.serviceNotificationTitle))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }
}
