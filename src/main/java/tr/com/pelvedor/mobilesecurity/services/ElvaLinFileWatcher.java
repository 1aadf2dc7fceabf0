/*
 * A foreground service that watches the public Downloads directory through a DirectoryWatcher.
 * onCreate registers a broadcast receiver on the application context and builds the watcher, but
 * does not start it. onStartCommand starts observation for an empty or START action, unless a full
 * scan is running, and stops it for a STOP action. The service returns START_STICKY, so after it
 * is killed it is restarted with a null intent, which also starts observing. onDestroy unregisters
 * the receiver, stops the watcher and cancels the timer.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.DirectoryWatcher;
import unnamed.ForegroundNotificationHelper;
import unnamed.ScanManager;
import unnamed.TextUtils2;

public class ElvaLinFileWatcher extends Service {
    public static final int notificationId = ForegroundNotificationHelper.getNotificationId();

    public BroadcastReceiver receiver;
    public String watchPath;
    public DirectoryWatcher fileObserver;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    public Timer timer;
    public TimerTask idleTask = new TimerTask() {
        @Override
        public void run() {
        }
    };

    public class LocalBinder extends Binder {
        public ElvaLinFileWatcher getService() {
            return ElvaLinFileWatcher.this;
        }
    }

    public IBinder binder = new LocalBinder();

    /**
     * Only builds the watcher for the public Downloads folder; observation starts later, in
     * onStartCommand.
     */
    public final void startFileObserver() {
        watchPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        fileObserver = new DirectoryWatcher(watchPath);
        Log.d("FileWatcher: ", "FileObserver starts");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // If real-time protection is off, onCreate does not enter the foreground;
            // onStartCommand may still do so later.
            if (ElvaLinSettings.getInstance().isRealTimeProtection()) {
                startForeground(notificationId, ForegroundNotificationHelper.buildNotification(this));
            }

            int mFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
            PendingIntent.getBroadcast(this, 0, new Intent("com.android.pelvedor.antivirus"), mFlag);

            try {
                receiver = new ElvaLinFileWatcherBroadcastReceiver();
                // The receiver is registered on the application context, so onDestroy must
                // unregister it through that same context.
                IntentFilter filter = new IntentFilter(Intent.ACTION_ALL_APPS);
                ContextCompat.registerReceiver(getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_EXPORTED);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            startFileObserver();
            timer = new Timer();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FileWatcher", "Crash");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);

        try {
            if (this.receiver != null) {
                getApplicationContext().unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (fileObserver != null) {
            try {
                fileObserver.stopObserving();
            } catch (Exception ex) {
                Log.d("FileWatcher: ", "FileObserver stop error", ex);
            }
        }

        try {
            // timer is null if onCreate failed before creating it. The catch here keeps that from
            // ending onDestroy early.
            timer.cancel();
            idleTask.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d("PelvedorService", "File watcher service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        {
            // A sticky restart comes with no intent and starts observing again.
            String action = intent != null ? intent.getAction() : null;
            // An empty action, as on a sticky restart, counts the same as an explicit START
            // command.
            if (TextUtils2.isEmpty(action) || "tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_START".equals(action)) {
                boolean scanningState = true;
                // Without an application instance, the scanning check is skipped and observation
                // starts anyway.
                if (BaseApplication.getInstance() != null) {
                    scanningState = !ScanManager.getInstance().isScanning();
                }

                // While ScanManager reports a scan in progress, observation is not started.
                if (scanningState) {
                    if (fileObserver == null) {
                        startFileObserver();
                    }

                    try {
                        // Stopping before starting lets repeated START commands restart
                        // observation instead of stacking it.
                        fileObserver.stopObserving();
                        fileObserver.startObserving();
                        Log.d("FileWatcher: ", "FileObserver starts watching");
                        // startForeground is called on every successful start, which covers the
                        // case where onCreate skipped it because protection was off.
                        startForeground(notificationId, ForegroundNotificationHelper.buildNotification(this));
                    } catch (Exception ex) {
                        Log.d("FileWatcher: ", "FileObserver start error", ex);
                    }
                }
            } else if ("tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_STOP".equals(action)) {
                // STOP only pauses observation; the service keeps running until it is stopped some
                // other way.
                if (fileObserver != null) {
                    try {
                        fileObserver.stopObserving();
                    } catch (Exception ex) {
                        Log.d("FileWatcher: ", "FileObserver stop error", ex);
                    }
                }
            }
            // Releases the wake lock if the intent was started through WakefulBroadcastReceiver;
            // for other intents nothing is released.
            if (intent != null) WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        return Service.START_STICKY;
    }
}
