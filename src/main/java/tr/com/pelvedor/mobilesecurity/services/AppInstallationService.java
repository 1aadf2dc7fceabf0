/*
 * A foreground service that keeps package-install monitoring alive. On Android O and later,
 * onCreate registers an AppInstallationReceiver at runtime for package added, install and removed
 * broadcasts. Both onCreate and onStartCommand then promote the service to the foreground, using a
 * notification channel on O+ or the legacy builder before it. Tapping the notification sends a
 * broadcast to NotificationClickReceiver. onDestroy cancels the channel notification and
 * unregisters the receiver. Clients in the same process can bind through LocalBinder to get the
 * service object directly.
 */
package tr.com.pelvedor.mobilesecurity.services;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class AppInstallationService extends Service {

    public final IBinder binder = new LocalBinder();
    public BroadcastReceiver receiver;
    public NotificationManager notificationManager;

    /**
     * Returns the running service instance itself, which works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public AppInstallationService getService() {
            return AppInstallationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, instead of onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // On O and later, implicit package broadcasts are not delivered to manifest-declared
            // receivers, so the receiver is registered here. Before O it stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addAction(Intent.ACTION_INSTALL_PACKAGE);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI, so without this scheme the filter would
                // match none of them.
                intentFilter.addDataScheme("package");

                receiver = new AppInstallationReceiver();
                // The receiver is exported so that broadcasts sent by the system can reach it.
                ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
            }

            sendBroadcast(new Intent("com.android.pelvedor.antivirus"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundWithChannel();
            } else {
                startForegroundLegacy();
            }
        } catch (Exception ex) {
            Log.e("AppService", "onCreate crash", ex);
        }
    }

    /**
     * Pre-O path. The "default" channel id is ignored by the platform there. It uses notification
     * id 1, which onDestroy does not cancel.
     */
    public final void startForegroundLegacy() {
        try {
            Intent notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            notificationIntent.setAction("tr.com.pelvedor.mobilesecurity.action.NOTIF_SERVICE_CLICK");
            notificationIntent.setPackage(getPackageName());
            int color = ContextCompat.getColor(getApplicationContext(), R.color.notificationColor);
            // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
            // only there. Earlier versions get just FLAG_UPDATE_CURRENT.
            PendingIntent intent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
            Notification notification = new NotificationCompat.Builder(this, "default")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.notificationIcon)
                    .setColor(color)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.serviceNotificationTitle))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();
            startForeground(1, notification);
        } catch (Exception e) {
            Log.e("AppService", "createNotificationForPreOreo error", e);
        }
    }

    public final void startForegroundWithChannel() {
        try {
            // Creating a channel that already exists with the same id does not make a duplicate,
            // so calling this again from onStartCommand is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("com.elvalin.mobile.security", "3308", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationColor));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);

            Intent notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class).setAction("tr.com.pelvedor.mobilesecurity.action.NOTIF_SERVICE_CLICK");
            PendingIntent intent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
            int color = ContextCompat.getColor(getApplicationContext(), R.color.notificationColor);
            Notification notification = new NotificationCompat.Builder(this, "com.elvalin.mobile.security")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.notificationIcon)
                    .setColor(color)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.serviceNotificationTitle))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOnlyAlertOnce(true)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();

            // From Q, startForeground can take a service type, and data sync is declared here. Id
            // 20 is the id that onDestroy cancels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(20, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            else startForeground(20, notification);
        } catch (Exception e) {
            Log.e("AppService", "getNotificationForOreo error", e);
        }
    }

    /**
     * The system calls this when a foreground service runs past its type's time limit. The
     * notification is removed and the service stops itself.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundWithChannel();
            } else {
                startForegroundLegacy();
            }
        } catch (Exception e) {
            Log.e("AppService", "onStartCommand crash", e);
        }
        // From Android 14 the service is not restarted after being killed; on older versions it is
        // restarted sticky.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                ? Service.START_NOT_STICKY
                : Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancel(20);
        }
        // The receiver is null before O or if registration failed, so unregistering happens only
        // when one was registered. Setting it to null afterwards stops a second unregister.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e("AppService", "unregisterReceiver error", e);
            }
            receiver = null;
        }
    }
}
