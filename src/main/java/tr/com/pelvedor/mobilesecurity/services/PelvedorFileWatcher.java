/*
 * Service that watches the public Downloads directory with a DirectoryWatcher and stays in the
 * foreground with an ongoing notification. onCreate posts the notification, registers
 * PelvedorFileWatcherBroadcastReceiver, creates the watcher and creates a Timer. onStartCommand
 * starts or stops watching according to the intent action, then releases any wake lock held
 * through WakefulBroadcastReceiver. onDestroy cancels the notification, unregisters the receiver,
 * stops the watcher and cancels the timer. Bound clients get this instance through LocalBinder.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

import app.core.AppSettings;
import app.core.DirectoryWatcher;
import app.core.ScanService;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.MainActivity;
import tr.com.pelvedor.mobilesecurity.R;

public class PelvedorFileWatcher extends Service
{

    /**
     * Used as the foreground id on the API 26+ path and cancelled in onDestroy. The path below API
     * 26 uses id 1 instead.
     */
    public int notificationId = 20;
    /**
     * Set only in createNotificationChannel2, so it stays null when the service went through the
     * path below API 26.
     */
    public NotificationManager notificationManager;
    public BroadcastReceiver receiver;
    public DirectoryWatcher directoryWatcher;
    public String watchDirectory;
    public IBinder binder = new LocalBinder();
    public Timer timer;
    public TimerTask idleTask = new TimerTask() {
        @Override
        public void run() {
        }
    };

    public PelvedorFileWatcher() {
    }

    public class LocalBinder extends Binder {
        public PelvedorFileWatcher getService() {
            return PelvedorFileWatcher.this;
        }
    }

    /**
     * Below API 26 the notification is built and posted here, and the channel id passed to the
     * builder has no effect on those versions. On API 26 and above a channel must exist first, so
     * the work goes to createNotificationChannel2.
     */
    public final void showForegroundNotification() {
        final int currentversion = Build.VERSION.SDK_INT;
        if (currentversion < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "adasd");
            builder.setSmallIcon(R.drawable.notificationIcon);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.activity_main_status_text));
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingNotificationIntent;
            // From API 31 a PendingIntent must carry an explicit mutability flag, so FLAG_MUTABLE
            // is added only there.
            if (android.os.Build.VERSION.SDK_INT >= 31)
                pendingNotificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            else
                pendingNotificationIntent = PendingIntent.getActivity(this, 0, intent, 0);
            builder.setContentIntent(pendingNotificationIntent);
            Notification notification = builder.build();
            startForeground(1, notification);
        } else {
            createNotificationChannel2();
        }
    }

    public final void initWatchDirectory() {
        // The watcher is only created here; it begins watching in onStartCommand.
        watchDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        directoryWatcher = new DirectoryWatcher(watchDirectory);
    }

    @TargetApi(26)
    public final void createNotificationChannel2() {
        // The channel is created with IMPORTANCE_NONE.
        NotificationChannel notificationChannel = new NotificationChannel("tr.com.pelvedor.mobilesecurity", "3308", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent;
        if (android.os.Build.VERSION.SDK_INT >= 31)
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        else
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        int notificationColor = ContextCompat.getColor(getApplicationContext(), R.color.accent);
        Notification notification = new NotificationCompat.Builder(this, "tr.com.pelvedor.mobilesecurity")
                .setOngoing(true)
                .setSmallIcon(R.drawable.notificationIcon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.activity_main_status_text))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setColor(notificationColor)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Calling startForeground here meets the requirement that a service started with
        // startForegroundService go foreground soon after starting.
        startForeground(notificationId, notification);
    }

    public void showNotification()
    {
        showForegroundNotification();
    }

    public void stopForegroundNotification() {
        stopForeground(true);
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate()
    {
        super.onCreate();
        // On API 26 and above the service goes foreground even when real-time protection is off,
        // because the else branch also calls startForeground. Below API 26 with protection off, no
        // notification is posted.
        if (AppSettings.getInstance().isRealTimeProtection()) {
            showForegroundNotification();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel2();
            }
        }
        Intent installedApps = new Intent("com.android.pelvedor.antivirus");
        PendingIntent.getBroadcast(this, 0, installedApps, (android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_ONE_SHOT |
                PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT));
        try
        {
            // A failure to register is only printed, and the service goes on starting.
            receiver = new PelvedorFileWatcherBroadcastReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_ALL_APPS);
            registerReceiver(receiver, filter);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // After onCreate, directoryWatcher is non-null unless the constructor threw.
        initWatchDirectory();
        timer = new Timer();
    }

    public void onDestroy()
    {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        if (directoryWatcher != null) {
            directoryWatcher.stopWatching();
        }
        try {
            // Cancelling both inside one try means a failure on the timer skips cancelling
            // idleTask.
            timer.cancel();
            idleTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PelvedorService", "File watcher service destroyed");
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            // Watching is restarted only when the app instance is null or ScanService is not
            // running. stopWatching comes first so an active watcher is not started twice.
            if ("tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_START".equals(intent.getAction()))
            {
                if ((BaseApplication.getInstance() == null) || (!ScanService.getInstance().isRunning())) {
                    if(directoryWatcher == null) {
                        initWatchDirectory();
                    }
                    directoryWatcher.stopWatching();
                    directoryWatcher.startWatching();
                }
            } else if ("tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_STOP".equals(intent.getAction()))
            {
                if (directoryWatcher != null) {
                    directoryWatcher.stopWatching();
                }
            }
            // Releases the wake lock if the intent came through startWakefulService; for any other
            // intent this call does nothing.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        // START_STICKY makes the system restart a killed service with a null intent, which is why
        // the null check above is needed.
        return START_STICKY;
    }
}
