/*
 * A foreground service that watches which app is in the foreground. When a selected app is used,
 * it starts a scan at most once every five minutes per app. onCreate reads the root and network
 * checks once, clearing each flag if the user chose to ignore it. It then loads the stored
 * last-scan times and creates a ProcessMonitor that reports to a ThreatCallback. onStartCommand
 * records an optional usage time and starts a ForegroundPoller loop on a private HandlerThread.
 * The poller and the callback share the service's fields through the static accessors: the threats
 * list, the alertShown flag, the foreground package and the last-usage map.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.DeviceChecker;
import unnamed.ForegroundAppChecker;
import unnamed.ForegroundNotificationHelper;
import unnamed.ProcessMonitor;

public class AppUsageTrackerService extends Service {

    public ProcessMonitor processMonitor;
    public Handler handler;
    public HandlerThread handlerThread;
    public ElvaLinSettings settings;
    /**
     * Maps a package name to its last scan time in milliseconds (Long). Entries come from
     * settings, from start intents and from the poller.
     */
    public HashMap lastUsageTimes = new HashMap();

    // Posted runnables
    public Runnable pollTask;

    /**
     * ThreatCallback fills this list during a scan. The poller clears it before each scan and the
     * callback clears it after reporting.
     */
    public ArrayList threats;
    public String foregroundPackage;
    public boolean networkThreat;
    public boolean rooted;

    // Set while an analysis is running, so that only one is started at a time
    public boolean alertShown = false;

    public static final int notificationId = ForegroundNotificationHelper.getNotificationId();

    /**
     * The static accessors below let ForegroundPoller and ThreatCallback read and write this
     * service's fields.
     */
    public static ArrayList getThreats(AppUsageTrackerService service) {
        return service.threats;
    }

    public static boolean isAlertShown(AppUsageTrackerService service) {
        return service.alertShown;
    }

    public static boolean setAlertShown(AppUsageTrackerService service, boolean alertShown) {
        service.alertShown = alertShown;
        return alertShown;
    }

    public static boolean isRooted(AppUsageTrackerService service) {
        return service.rooted;
    }

    public static boolean isNetworkThreat(AppUsageTrackerService service) {
        return service.networkThreat;
    }

    public static String getForegroundPackage(AppUsageTrackerService service) {
        return service.foregroundPackage;
    }

    public static String setForegroundPackage(AppUsageTrackerService service, String packageName) {
        service.foregroundPackage = packageName;
        return packageName;
    }

    public static String getCurrentPackage(AppUsageTrackerService service) {
        return service.findForegroundPackage();
    }

    public static ElvaLinSettings getSettings(AppUsageTrackerService service) {
        return service.settings;
    }

    public static HashMap getLastUsageTimes(AppUsageTrackerService service) {
        return service.lastUsageTimes;
    }

    public static ProcessMonitor getProcessMonitor(AppUsageTrackerService service) {
        return service.processMonitor;
    }

    public static Handler getHandler(AppUsageTrackerService service) {
        return service.handler;
    }

    /**
     * Looks back 1,000,000 ms, about 16.7 minutes, in daily buckets. It keys each entry by its
     * last-used time in a sorted map, so lastKey() gives the package used most recently. For
     * example, entries at 100 and 250 give the 250 one. Entries with the same timestamp overwrite
     * each other. An empty or null result gives null.
     */
    public final String findForegroundPackage() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 1000000;
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
        if (usageStatsList == null || usageStatsList.isEmpty()) {
            return null;
        }
        TreeMap treeMap = new TreeMap();
        for (UsageStats usageStats : usageStatsList) {
            treeMap.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (!treeMap.isEmpty()) {
            UsageStats usageStats = (UsageStats) treeMap.get(treeMap.lastKey());
            return usageStats.getPackageName();
        }
        return null;
    }

    /**
     * Must run after loadLastUsageTimes in onCreate, because the monitor's callback feeds the
     * shared state that the poller relies on.
     */
    public final void initProcessMonitor() {
        processMonitor = new ProcessMonitor(getApplicationContext(), new ThreatCallback(this));
    }

    /**
     * Only times greater than zero are loaded. A selected app with no stored time has no entry,
     * which the poller treats as 0, so it is due for a scan at once.
     */
    public final void loadLastUsageTimes() {
        Set selectedApps = settings.getSelectedApps();
        for (Iterator<String> it = selectedApps.iterator(); it.hasNext(); ) {
            String pkg = it.next();
            long lastTime = settings.getLastUsageTime(pkg);
            if (lastTime > 0) {
                lastUsageTimes.put(pkg, lastTime);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = ElvaLinSettings.getInstance();
        // startForeground is called first in onCreate so the service is in the foreground before
        // the slower setup below runs.
        startForeground(notificationId, ForegroundNotificationHelper.buildNotification(this));

        // Polling runs on this dedicated thread, so usage-stats queries and scan starts stay off
        // the main thread.
        handlerThread = new HandlerThread("AppUsageTrackerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        threats = new ArrayList();
        // Root and network status are checked only once per service lifetime. Later changes are
        // not seen until the service is recreated.
        rooted = DeviceChecker.isRooted(getApplicationContext());
        networkThreat = ForegroundAppChecker.isNetworkThreat(getApplicationContext());
        if (networkThreat) {
            String ssid = ForegroundAppChecker.getCurrentNetwork(this);
            if (ssid != null && settings.getIgnoredNetworkSsids().contains(ssid)) {
                networkThreat = false;
            }
        }
        if (rooted && settings.isIgnoredRootDetection()) {
            rooted = false;
        }
        // settings must already be set, because loadLastUsageTimes reads it.
        loadLastUsageTimes();
        initProcessMonitor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending poll ends the loop that repeats every second; quitSafely then lets
        // messages already due finish before the thread exits.
        if (handler != null && pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        if (processMonitor != null) {
            processMonitor.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("APP_PACKAGE")) {
            String packageName = intent.getStringExtra("APP_PACKAGE");
            // Without an explicit time, the current time is stored, which delays that app's next
            // scan by five minutes.
            long lastUsageTime = intent.getLongExtra("LAST_USAGE_TIME", System.currentTimeMillis());

            lastUsageTimes.put(packageName, lastUsageTime);
            settings.setLastUsageTime(packageName, lastUsageTime);
        }

        // It is safe to call on every start command, because the poll loop is created only once.
        scheduleForegroundCheck();
        return START_STICKY;
    }

    /**
     * Same timeout handling as the two-argument variant: drop the notification and stop the
     * service.
     */
    @Override
    public void onTimeout(int fgsType) {
        super.onTimeout(fgsType);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * The null check stops repeated start commands from launching parallel poll loops. pollTask is
     * never reset, so the loop starts once per service instance.
     */
    public final void scheduleForegroundCheck() {
        if (pollTask == null) {
            pollTask = new ForegroundPoller(this);
            handler.post(pollTask);
        }
    }
}
