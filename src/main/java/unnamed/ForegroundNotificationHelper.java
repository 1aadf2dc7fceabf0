package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.MainContentActivity;
import tr.com.pelvedor.mobilesecurity.R;

/**
 * The ongoing notification of the app's foreground services (file watcher, usage tracker); a tap
 * opens the app.
 */
public final class ForegroundNotificationHelper {
    public static final String CHANNEL_ID = "protection";
    public static final int NOTIFICATION_ID = 20;

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public static Notification buildNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.serviceNotificationTitle), NotificationManager.IMPORTANCE_LOW));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainContentActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notificationIcon)
                .setColor(ContextCompat.getColor(context, R.color.notificationColor))
                .setContentTitle(context.getString(R.string.serviceNotificationTitle))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }
}
