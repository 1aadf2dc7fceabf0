/*
 * Watches for apps listed as blocked in the quarantine table and, while a screen is on, calls
 * killBackgroundProcesses on one found among recently used packages. onStartCommand starts a timer
 * that posts to killHandler every 500 ms, and the handler reads recent packages from usage stats.
 * The monitored list is loaded in onCreate and replaced in onChanged whenever the database reports
 * a change. The polling path depends on appContext, which is set only by an onStartCommand call
 * with a non-null intent.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;

import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import unnamed.ProcessInfo;
import unnamed.PackageNameUtils;
import unnamed.SecurityDatabase;
import unnamed.EntityTable;

public class RunningAppsService extends Service implements EntityTable.ProcessMonitorListener {

	/**
	 * Static, so it is shared across instances; startPolling and onDestroy cancel whichever timer
	 * is current.
	 */
	public static Timer timer = new Timer();
	public Context appContext;
	public BroadcastReceiver receiver;
	public ArrayList<ProcessInfo> monitoredApps = new ArrayList<>();

	/**
	 * Runs on the Timer's thread and only posts message 0, so the check itself runs on the
	 * handler's thread.
	 */
	public class PollTask extends TimerTask {

		@Override
		public void run() {
			getKillHandler(RunningAppsService.this).sendEmptyMessage(0);
		}
	}

	/**
	 * Reloads the whole blocked list on any table change, replacing the reference the handler
	 * reads.
	 */
	@Override
	public void onChanged(EntityTable table) {
		monitoredApps = (ArrayList<ProcessInfo>) SecurityDatabase.getInstance().getQuarantineTable().listBlocked();
	}

	/**
	 * Returns the background process killer handler of the given service.
	 */
	public static Handler getKillHandler(RunningAppsService service) {
		return service.killHandler;
	}

	/**
	 * Returns the monitored processes list of the given service.
	 */
	public static ArrayList<ProcessInfo> getMonitoredApps(RunningAppsService service) {
		return service.monitoredApps;
	}

	/**
	 * Returns true if any display is not off.
	 */
	public boolean isScreenOn(Context context) {
		DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		boolean screenOn = false;
		for (Display display : dm.getDisplays()) {
			if (display.getState() != Display.STATE_OFF) {
				screenOn = true;
			}
		}
		return screenOn;
	}

	/**
	 * Returns the list of recently used applications using the usage stats manager.
	 */
	public final ArrayList<String> queryRecentPackages() {
		ArrayList<String> recentAppPackages = new ArrayList<>();

		UsageStatsManager mUsageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
		PackageManager packageManager = appContext.getPackageManager();

		final long end = System.currentTimeMillis();
		final long begin = end - (1000 * 60 * 5); // Last 5 minutes.
		final long limit = end - 20000; // Usage stats are queried for the last 20 seconds.

		// Requests only the last 20 seconds of stats. The 5-minute check then drops entries with
		// an older last timestamp, and this app's own package is skipped.
		final List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, limit, end);
		if (statsList != null && statsList.size() > 0) {
			TreeMap<Long, UsageStats> mySortedMap = new TreeMap<>();
			for (final UsageStats usageStats : statsList) {
				if (begin <= usageStats.getLastTimeStamp()
				&& !usageStats.getPackageName().equalsIgnoreCase(appContext.getPackageName())) {
					// Keyed by last-used time, so values come out oldest first; two packages with
					// the same timestamp keep only the one put last.
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
			}
			if (!mySortedMap.isEmpty()) {
				ApplicationInfo appInfo = null;
				for (final UsageStats usageStats : mySortedMap.values()) {
					final String packageName = usageStats.getPackageName();
					// Excluded packages are skipped. A package the package manager cannot find has
					// its exception printed and is left out.
					if (PackageNameUtils.isExcludedPackage(packageName)) continue;

					appInfo = null;
					try {
						appInfo = packageManager.getApplicationInfo(packageName, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (appInfo != null && !packageName.equalsIgnoreCase(appContext.getPackageName())) {
						recentAppPackages.add(packageName);
					}
				}
			}
		}
		return recentAppPackages;
	}

	/**
	 * While the screen is on, kills a monitored application found among the recently used packages.
	 */
	public final Handler killHandler = new Handler() {

		// The no-argument Handler is bound to the looper of the thread that built the service, so
		// ticks posted from the timer thread run there. At most one process is killed per tick.
		@Override
		public void handleMessage(Message msg) {
			// Only run if there are monitored applications.
			if (!getMonitoredApps(RunningAppsService.this).isEmpty() && isScreenOn(getApplicationContext())) {

				final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				final ArrayList<String> recentAppsPackages = getRecentAppsList(RunningAppsService.this);

				// Only run if there are recently active applications.
				if (!recentAppsPackages.isEmpty()) {

					String targetProcessName = "";
					boolean foundMatch = false;

					// Find a monitored package among the recent ones; the last match wins.
					for (final ProcessInfo monitored : getMonitoredApps(RunningAppsService.this)) {
						for (final String recentApp : recentAppsPackages) {
							if (PackageNameUtils.isPackageMatch(monitored.getPackageName(), recentApp)) {
								targetProcessName = recentApp;
								foundMatch = true;
								break;
							}
						}
					}

					if (foundMatch) {
						// The name killed is the matching recent package, not the monitored
						// entry's own name.
						am.killBackgroundProcesses(targetProcessName);
					}
				}
			}
		}
	};

	/**
	 * Returns the recently used application packages of the given service.
	 */
	public static ArrayList<String> getRecentAppsList(RunningAppsService caller) {
		return caller.queryRecentPackages();
	}

	/**
	 * Starts the polling procedure.
	 */
	public final void startPolling() {
		// A cancelled Timer cannot be scheduled again, so a fresh one replaces it. Repeated start
		// commands therefore restart polling instead of stacking timers: no delay, then every 500
		// ms at a fixed rate.
		timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new PollTask(), 0, 500);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		try {
			super.onCreate();

			final Intent alarmIntent = new Intent("tr.com.welnoria.pelvedor.antivirus.runningapps");
			PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			try {
				receiver = new RunningAppsBroadcastReceiver();
				final IntentFilter filter = new IntentFilter(Intent.ACTION_ALL_APPS);
				// A registration failure is printed and creation continues.
				ContextCompat.registerReceiver(getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_EXPORTED);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Any exception during creation is printed and logged rather than thrown.
			SecurityDatabase.getInstance().addListener(this);
			monitoredApps = (ArrayList<ProcessInfo>) SecurityDatabase.getInstance().getQuarantineTable().listBlocked();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("RungService", "Crash");
		}

	}

	@Override
	public void onDestroy() {
		// Undoes onCreate and startPolling, then sends "StartKilledService" limited to this app's
		// own package.
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
		}
		SecurityDatabase.getInstance().removeListener(this);
		timer.cancel();
		sendBroadcast(new Intent("StartKilledService").setPackage(getPackageName()));
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as in a sticky restart, returns without setting appContext or starting
		// polling.
		if (intent == null) return START_STICKY;

		// Set before polling starts because queryRecentPackages reads it.
		appContext = this;

		startPolling();

		/* Release the wake lock provided by the WakefulBroadcastReceiver. */
		WakefulBroadcastReceiver.completeWakefulIntent(intent);

		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the app's task stops the service, which then runs onDestroy.
		stopSelf();
	}

}
