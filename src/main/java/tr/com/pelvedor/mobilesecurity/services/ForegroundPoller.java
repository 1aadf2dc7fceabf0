/*
 * Runs every second on the tracker's handler thread. It finds the foreground app and, if that app
 * is one the user selected, starts a process scan once at least five minutes have passed since the
 * last one and no scan is running. The start time is written to the in-memory map and to settings
 * before the scan begins, and alertShown is set, which ThreatCallback clears when the scan
 * finishes. The runnable reposts itself, so it keeps running until the service's onDestroy removes
 * it.
 */
package tr.com.pelvedor.mobilesecurity.services;

import tr.com.pelvedor.mobilesecurity.R;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;


public class ForegroundPoller implements Runnable {
    private final AppUsageTrackerService service;

    public ForegroundPoller(AppUsageTrackerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // This runs the usage-stats query on the handler thread, not the main thread.
        String currentPackage = AppUsageTrackerService.getCurrentPackage(service);
        if (currentPackage != null) {
            AppUsageTrackerService.setForegroundPackage(service, currentPackage);
            long currentTime = System.currentTimeMillis();

            if (AppUsageTrackerService.getSettings(service).getSelectedApps().contains(currentPackage)) {
                long lastTime = 0;
                // An app with no recorded time keeps lastTime at 0, so its first visit always
                // triggers a scan.
                if (AppUsageTrackerService.getLastUsageTimes(service).containsKey(currentPackage)) {
                    lastTime = ((Long) AppUsageTrackerService.getLastUsageTimes(service).get(currentPackage)).longValue();
                }
                // One 5 minutes
                if (currentTime - lastTime >= 300000 && !AppUsageTrackerService.isAlertShown(service)) {
                    // The time is recorded before the scan starts, so the five-minute wait counts
                    // from the start of the scan.
                    AppUsageTrackerService.getLastUsageTimes(service).put(currentPackage, currentTime);
                    AppUsageTrackerService.getSettings(service).setLastUsageTime(currentPackage, currentTime);
                    AppUsageTrackerService.setAlertShown(service, true);
                    AppUsageTrackerService.getThreats(service).clear();
                    // Show analysis in progress message
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(service.getApplicationContext(), service.getString(R.string.scanStartedMessage), Toast.LENGTH_SHORT).show());
                    AppUsageTrackerService.getProcessMonitor(service).startScan();
                }
            }
        }
        // The poll is reposted on every run, even when no package was found.
        AppUsageTrackerService.getHandler(service).postDelayed(this, 1000);
    }
}
