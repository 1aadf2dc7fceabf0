/*
 * Handles package install and removal broadcasts. When a package is added, it looks up the new
 * non-system app and builds its info, including whether its installer is on the scanner's
 * whitelist. If real-time protection is on, it queues a threat screen and a single-file scan on a
 * background executor. It also refreshes the cached app scanner. When a package is really
 * uninstalled, rather than replaced by an update, its name is passed to the settings'
 * ignoreThreat.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.AppInfo;
import unnamed.CachedAppScanner;
import unnamed.ScanManager;
import unnamed.TextUtils2;

public class AppInstallationReceiver extends BroadcastReceiver {

    /**
     * The single thread runs scans one at a time, in the order they arrive, away from the
     * receiver's main-thread callback. It is static, so every receiver instance shares it.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final AppInfo findInstalledApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);

        for (ApplicationInfo ai : applications) {
            // System apps are skipped, so null is returned both for an unknown package and for a
            // package that is a system app.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && TextUtils2.areEqual(ai.packageName, packageName)) {
                String appName = (String) ai.loadLabel(context.getPackageManager());
                String path = ai.sourceDir;
                AppInfo appInfo = new AppInfo(packageName, appName, path);
                String packageInstaller = context.getPackageManager().getInstallerPackageName(packageName);
                // An app counts as trusted only when its installer name is present and appears in
                // ScanManager.installerWhitelist; a sideloaded app with no installer is untrusted.
                appInfo.setTrustedInstaller(!TextUtils2.isEmpty(packageInstaller) && ScanManager.installerWhitelist.contains(packageInstaller));
                return appInfo;
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Uri data = intent.getData();
                // A package broadcast carries a URI such as "package:com.example.app", and its
                // scheme-specific part is the bare package name.
                String packageName = data != null ? data.getEncodedSchemeSpecificPart() : null;

                if (TextUtils2.isEmpty(packageName)) return;

                // The lookup runs on the receiver thread before the task is queued, so the lambda
                // captures an AppInfo that is already resolved, or null.
                AppInfo appInfo = findInstalledApp(context, packageName);
                executor.execute(() -> {
                    try {
                        if (appInfo != null && ElvaLinSettings.getInstance().isRealTimeProtection()) {
                            ScanManager.getInstance().showThreatActivity(context, appInfo, -1, "");
                            ScanManager.getInstance().scanSingleFile(appInfo.getPath(), appInfo);
                        }
                    } catch (Exception ex) {
                        Log.e("AppInstReceiver:", "Scan of added package failed", ex);
                    }
                });

                // This runs right after the scan is queued, not after it finishes.
                CachedAppScanner.refresh();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                Uri data = intent.getData();
                // On removal a missing URI falls back to "unknown", unlike the add branch, which
                // returns early.
                String packageName = data != null ? data.getEncodedSchemeSpecificPart() : "unknown";
                // EXTRA_REPLACING is true during an app update, so the threat entry is passed to
                // ignoreThreat only on a real uninstall.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    ElvaLinSettings.getInstance().ignoreThreat(packageName);
                }
            }

        } catch (Exception ex) {
            // Every exception is caught, so a failed lookup never propagates out of onReceive.
            ex.printStackTrace();
            Log.d("AppInstReceiver:", "Crash");
        }
    }
}
