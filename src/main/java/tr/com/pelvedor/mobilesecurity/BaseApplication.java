package tr.com.pelvedor.mobilesecurity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import java.util.Calendar;

import com.elvalin.deepblack.ElvaLinModule;
import com.elvalin.deepblack.IDeepBlack;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.AlarmBroadcastReceiver;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;
import tr.com.pelvedor.mobilesecurity.services.AppUsageTrackerService;
import tr.com.pelvedor.mobilesecurity.services.ElvaLinFileWatcher;

import unnamed.AppLifecycleMonitor;
import unnamed.SessionHelper;

/**
 * Process-wide state: service bindings, the foreground/background flag and the last started or
 * resumed activity. The class also receives activity lifecycle callbacks for itself.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Generated once per process, so every activity finds its own status bar view by this same id.
	 */
	public static final int statusBarViewId = View.generateViewId();
	public static boolean inBackground = false;
	public static BaseApplication instance = null;

	public AppInstallationService installationService = null;
	public ElvaLinFileWatcher fileWatcher = null;
	public final ServiceConnection installationConnection = new AppInstallationConnection(this);
	public final ServiceConnection fileWatcherConnection = new FileWatcherConnection(this);
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The connecting flags stop a second bindService while a bind is pending. The started flags
	 * make startService run at most once per process.
	 */
	public volatile boolean fileWatcherConnecting = false;
	public volatile boolean installationConnecting = false;
	public volatile boolean fileWatcherStarted = false;
	public volatile boolean installationStarted = false;
	public Activity currentActivity;

	public static boolean setInBackground(boolean value) {
		BaseApplication.inBackground = value;
		return value;
	}

	public static void refreshUsageTracker(BaseApplication application) {
		application.updateUsageTrackerService();
	}

	public static AppInstallationService getInstallationServiceOf(BaseApplication application) {
		return application.installationService;
	}

	public static AppInstallationService setInstallationService(BaseApplication application, AppInstallationService service) {
		application.installationService = service;
		return service;
	}

	public static boolean setInstallationConnecting(BaseApplication application, boolean connecting) {
		application.installationConnecting = connecting;
		return connecting;
	}

	public static Handler getMainHandler(BaseApplication application) {
		return application.mainHandler;
	}

	public static ElvaLinFileWatcher getFileWatcherOf(BaseApplication application) {
		return application.fileWatcher;
	}

	public static ElvaLinFileWatcher setFileWatcher(BaseApplication application, ElvaLinFileWatcher watcher) {
		application.fileWatcher = watcher;
		return watcher;
	}

	public static boolean setFileWatcherConnecting(BaseApplication application, boolean connecting) {
		application.fileWatcherConnecting = connecting;
		return connecting;
	}

	public static Context getAppContext() {
		return BaseApplication.instance;
	}

	/**
	 * WorkManager (FinanceCheckWorker) starts on first use with this configuration; there is no
	 * manifest merging to add its start-up provider.
	 */
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Does nothing below API 35. On 35 and above it draws edge to edge with a transparent system
	 * bar and puts a coloured view of status bar height behind the content. It can run many times
	 * per activity: the existing view is reused and only its colour is changed.
	 */
	public static void applyStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT < 35) {
			// Android 15 altındaysa bir şey yapma
			return;
		}
		
		Window window = activity.getWindow();
		
		// Android 15+ için WindowCompat kullanarak modern edge-to-edge API'yi etkinleştir
		WindowCompat.setDecorFitsSystemWindows(window, false);
		
		// Status bar rengini ayarla (şeffaf yap, contrast enforcement kapat)
		window.addFlags(0x80000000); // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
		window.clearFlags(0x04000000); // FLAG_TRANSLUCENT_STATUS - kaldır
		window.setStatusBarColor(0x00000000); // Şeffaf status bar
		window.setStatusBarContrastEnforced(false);
		
		// Status bar ikonlarını açık renkli bırak
		WindowInsetsControllerCompat windowInsetsController = 
				new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsetsController.setAppearanceLightStatusBars(false);
		
		// Root container'ı bul
		ViewGroup rootView = activity.findViewById(android.R.id.content);
		
		// Status bar view'ını al veya oluştur
		View statusBarView = rootView.findViewById(statusBarViewId);
		
		if (statusBarView == null) {
			// Status bar view'ını oluştur ve ekle
			statusBarView = new View(activity);
			statusBarView.setId(statusBarViewId);
			statusBarView.setBackgroundColor(color);
			
			// Root view'in en üstüne ekle
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					0, // Yükseklik daha sonra ayarlanacak
					Gravity.TOP
			);
			// Index 0 in the content FrameLayout draws this view first, behind the other children.
			// Its height stays 0 until insets arrive.
			rootView.addView(statusBarView, 0, layoutParams);
		} else {
			// Mevcut view'ın rengini güncelle
			statusBarView.setBackgroundColor(color);
		}
		
		// Window insets listener ekle ve status bar view'ın yüksekliğini ayarla
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
			Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
			int statusBarHeight = statusBars.top;
			
			// Mevcut view'ı bul (lambda içinde findViewById kullan)
			View currentStatusBarView = v.findViewById(statusBarViewId);
			if (currentStatusBarView != null) {
				ViewGroup.LayoutParams params = currentStatusBarView.getLayoutParams();
				if (params.height != statusBarHeight) {
					params.height = statusBarHeight;
					currentStatusBarView.setLayoutParams(params);
				}
			}
			
			// The insets are returned unconsumed, so child views still receive them.
			return insets;
		});
		
		// Insets'in uygulanmasını tetikle
		ViewCompat.requestApplyInsets(rootView);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// Runs before onCreate so classes in secondary dex files can load before any other code
		// uses them.
		MultiDex.install(this);
	}

	/**
	 * AppInstallationService'i başlatır ve bağlar.
	 */
	public final synchronized void bindInstallationService() {
		if (installationService != null || installationConnecting) {
			return;
		}
		installationConnecting = true;
		Intent serviceIntent = new Intent(this, AppInstallationService.class);
		serviceIntent.setPackage(getPackageName());
		
		try {
			if (!installationStarted) {
				try {
					startService(serviceIntent);
					installationStarted = true;
				} catch (Exception e) {
					Log.e("ElvaLinService", "start installation error", e);
				}
			}
			bindService(serviceIntent, installationConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			installationConnecting = false;
			Log.e("ElvaLinService", "bind installation error", e);
		}
	}

	/**
	 * ElvaLinFileWatcher servisini bağlar ve başlatır.
	 */
	public final synchronized void bindFileWatcherService() {
		if (fileWatcher != null || fileWatcherConnecting) {
			return;
		}
		fileWatcherConnecting = true;
		Intent serviceIntent = new Intent(this, ElvaLinFileWatcher.class);
		
		try {
			// Every bind starts it too: a service created again by a rebind only observes after a start command.
			{
				// On API 26 and above a background start must use startForegroundService, and the
				// service then has to call startForeground itself.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
					} else {
						startService(serviceIntent);
					}
					fileWatcherStarted = true;
				} catch (Exception e) {
					Log.e("ElvaLinService", "start file watcher error", e);
				}
			}
			bindService(serviceIntent, fileWatcherConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			fileWatcherConnecting = false;
			Log.e("ElvaLinService", "bind file watcher error", e);
		}
	}

	/**
	 * Payment protection ve kullanım takibi açıksa ve inBackground false ise
	 * AppUsageTrackerService'i başlatır, aksi halde durdurur.
	 */
	public final void updateUsageTrackerService() {
		ElvaLinSettings settings = ElvaLinSettings.getInstance();
		boolean shouldTrack = settings.isPaymentProtection() 
				&& settings.isUsageTrackingAllowed();

		Intent intent = new Intent(this, AppUsageTrackerService.class);
		
		// The tracker watches other apps, so it keeps running while this app is in the background.
		if (shouldTrack) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ContextCompat.startForegroundService(getApplicationContext(), intent);
				} else {
					startService(intent);
				}
		} else {
			// Payment protection kapalı veya kullanım takibi yapılamıyor
			stopService(intent);
		}
	}

	@Override
	public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

	/**
	 * currentActivity is set only here and in onActivityResumed. It is cleared only when that
	 * activity is destroyed, so it can point to an activity that has stopped.
	 */
	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		this.currentActivity = activity;
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) {
		this.currentActivity = activity;
	}

	@Override
	public void onActivityPaused(@NonNull Activity activity) {}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) {
		if (this.currentActivity == activity) {
			this.currentActivity = null;
		}
	}

	/**
	 * Installation service'e erişimi garanti eder. Eğer null ise yeniden bind eder.
	 */
	public synchronized void ensureInstallationService() {
		if (installationService != null || installationConnecting) {
			return;
		}
		bindInstallationService();
	}

	/**
	 * File watcher servisine erişimi garanti eder. Eğer null ise yeniden bind eder.
	 */
	public synchronized void ensureFileWatcherService() {
		if (fileWatcher != null || fileWatcherConnecting) {
			return;
		}
		bindFileWatcherService();
	}

	/**
	 * Installation service instance'ını döndürür.
	 */
	@Nullable
	public AppInstallationService getInstallationService() {
		return installationService;
	}

	/**
	 * File watcher service instance'ını döndürür.
	 */
	@Nullable
	public ElvaLinFileWatcher getFileWatcher() {
		return fileWatcher;
	}

	/**
	 * The scanning engine of the module, or null while it is not created.
	 */
	@Nullable
	public IDeepBlack getEngine() {
		ElvaLinModule module = ElvaLinModule.getInstance(this, false);
		return (module != null) ? module.getEngine() : null;
	}

	/**
	 * Creates the module, or initializes its engine again when that failed.
	 */
	public void initEngine() {
		ElvaLinModule.getInstance(this, true);
	}

	/**
	 * Geçerli activity'yi döndürür.
	 */
	@Nullable
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate so getAppContext() is not null for anything that runs during
		// startup.
		BaseApplication.instance = this;

		super.onCreate();
		registerActivityLifecycleCallbacks(this);
		AppLifecycleMonitor monitor = AppLifecycleMonitor.getInstance(this);
		// Her activity resume edildiğinde status bar rengini uygula
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

			@Override
			public void onActivityStarted(@NonNull Activity activity) {}

			@Override
			public void onActivityResumed(@NonNull Activity activity) {
				BaseApplication.applyStatusBarColor(activity, 
						ContextCompat.getColor(activity, R.color.status_bar));
			}

			// The system calls this only on API 29 and above. It reapplies the colour after the
			// activity's own onResume work.
			@Override
			public void onActivityPostResumed(@NonNull Activity activity) {
				// Activity tam olarak resume edildikten sonra tekrar uygula
				BaseApplication.applyStatusBarColor(activity, 
						ContextCompat.getColor(activity, R.color.status_bar));
			}

			@Override
			public void onActivityPaused(@NonNull Activity activity) {}

			@Override
			public void onActivityStopped(@NonNull Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

			@Override
			public void onActivityDestroyed(@NonNull Activity activity) {}
		});

		monitor.addListener(new AppLifecycleMonitor.LifecycleListener() {
			@Override
			public void onForeground() {
				inBackground = false;
				// Sonuç ekranının yeniden gösterilmesine izin ver
				ElvaLinSettings.getInstance().setLastScanResultShown(false);
				SessionHelper.onAppForeground();
				BaseApplication.this.updateUsageTrackerService();
			}

			@Override
			public void onBackground() {
				BaseApplication.inBackground = true;
				BaseApplication.this.updateUsageTrackerService();
			}
		});

		// The alarm is always scheduled. The file watcher starts only when real-time protection is
		// on. The installation service is always bound.
		scheduleAppInstallationAlarm();
		if (ElvaLinSettings.getInstance().isRealTimeProtection()) {
			this.ensureFileWatcherService();
		}
		this.ensureInstallationService();
	}

	/**
	 * AlarmBroadcastReceiver için tekrarlayan bir alarm kurar.
	 */
	public final void scheduleAppInstallationAlarm() {
		try {
			Calendar calendar = Calendar.getInstance();
			// This leaves the time unchanged, so the first alarm is due immediately.
			calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

			Intent receiverIntent = new Intent(this, AlarmBroadcastReceiver.class);
			receiverIntent.setPackage(this.getPackageName());
			
			// FLAG_IMMUTABLE for Android 12+ (API 31+)
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}

			// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
			// process start, so AlarmManager replaces the earlier alarm instead of adding another.
			PendingIntent intent = PendingIntent.getBroadcast(this, 0, receiverIntent, flags);

			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				// The repeat is inexact and the system may batch it. The interval is 10 × 60 ×
				// 1000 = 600000 ms.
				alarmManager.setInexactRepeating(
					AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(),
					10 * 60 * 1000, // 10 dakika aralık
					intent
				);
			}
		} catch (Exception e) {
			Log.e("BaseApplication", "scheduleAppInstallationAlarm error", e);
		}
	}
}
