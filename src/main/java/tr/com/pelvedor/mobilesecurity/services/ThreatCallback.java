/*
 * Receives process-monitor results for AppUsageTrackerService. Each threat found is added to the
 * service's shared threats list. When the scan finishes, it clears alertShown and either opens
 * MalwareDetectedActivity with the threats and device flags, or shows a no-threat toast. The list
 * is then cleared for the next scan.
 */
package tr.com.pelvedor.mobilesecurity.services;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tr.com.pelvedor.mobilesecurity.MalwareDetectedActivity;
import tr.com.pelvedor.mobilesecurity.models.ThreatInfoModel;

import unnamed.ThreatListener;

public class ThreatCallback implements ThreatListener {
    private final AppUsageTrackerService service;

    public ThreatCallback(AppUsageTrackerService service) {
        this.service = service;
    }

    @Override
    // Collect threats found
    public void onThreatDetected(String threatName, String threatPath, String threatType) {
        // Threats build up in the service's list until onScanFinished reports and clears it.
        ThreatInfoModel threat = new ThreatInfoModel(threatName, threatPath, threatType);
        AppUsageTrackerService.getThreats(service).add(threat);
    }

    @Override
    // On finish analysis of application usage
    public void onScanFinished(boolean threatDetected) {
        // alertShown is reset first, so the poller may start the next scan once the five-minute
        // wait has passed.
        AppUsageTrackerService.setAlertShown(service, false);
        // The root and network flags are fixed when the service is created, so while either is
        // set, every finished scan opens the activity even with no threats.
        if (threatDetected || AppUsageTrackerService.isRooted(service) || AppUsageTrackerService.isNetworkThreat(service)) {
            // Start threat display activity (MalwareDetectedActivity)
            Intent intent = new Intent(service.getApplicationContext(), MalwareDetectedActivity.class);
            // putParcelableArrayListExtra needs its elements to be Parcelable, so ThreatInfoModel
            // must be Parcelable for this to work.
            intent.putParcelableArrayListExtra("THREATS_LIST", AppUsageTrackerService.getThreats(service));
            intent.putExtra("APP_PACKAGE", AppUsageTrackerService.getForegroundPackage(service));
            intent.putExtra("IS_DEVICE_ROOTED", AppUsageTrackerService.isRooted(service));
            intent.putExtra("IS_NETWORK_THREAT", AppUsageTrackerService.isNetworkThreat(service));
            // The two flags are separate bits, so adding them gives the same result as OR.
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_NO_HISTORY);
            service.startActivity(intent);
        } else {
            // No threats detected - show a status toast
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(service.getApplicationContext(), service.getString(R.string.noThreatMessage), Toast.LENGTH_SHORT).show());
        }

        // Clear the found threats list
        AppUsageTrackerService.getThreats(service).clear();
    }
}
