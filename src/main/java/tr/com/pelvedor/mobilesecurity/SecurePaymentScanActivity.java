/*
 * Runs a security check before a chosen app is opened. onCreate records whether the device is
 * rooted and whether the network is a threat, and clears either one if settings say to ignore it.
 * startScan then runs a ProcessMonitor, which adds each reported threat to threats. When the
 * monitor finishes, revealResults animates four result rows on the main thread, and openNextScreen
 * then either shows MalwareDetectedActivity with all findings or starts the usage tracker and
 * launches the app from the APP_PACKAGE extra. onDestroy cancels any pending reveal steps and
 * stops the monitor.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.models.ThreatInfoModel;
import tr.com.pelvedor.mobilesecurity.services.AppUsageTrackerService;

import unnamed.DeviceChecker;
import unnamed.ScanLayoutBinding;
import unnamed.ProcessMonitor;
import unnamed.ForegroundAppChecker;
import unnamed.ThreatListener;

public class SecurePaymentScanActivity extends AppCompatActivity {

    public ScanLayoutBinding binding;
    public ElvaLinSettings settings;
    public ArrayList<ThreatInfoModel> threats;
    public ProcessMonitor scanner;
    public long startTime;
    public boolean isDeviceRooted;
    public boolean isNetworkThreat;
    /**
     * Stored so onDestroy can cancel queued reveal steps. volatile makes the write in
     * revealResults visible to onDestroy, even if onScanFinished arrives on another thread.
     */
    private volatile Handler revealHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ScanLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            binding.container.setBackgroundResource(R.drawable.bg_dialog);
        }

        settings = ElvaLinSettings.getInstance();
        threats = new ArrayList<>();
        isDeviceRooted = DeviceChecker.isRooted(this);
        isNetworkThreat = ForegroundAppChecker.isNetworkThreat(this);


        // An ignored root finding is cleared here, so the reveal row, the choice of next screen
        // and the IS_DEVICE_ROOTED extra all see false.
        if(isDeviceRooted && settings.isIgnoredRootDetection()) {
            isDeviceRooted = false;
        }
        // The network threat is cleared when the current Wi-Fi network appears in the ignored
        // set from getIgnoredNetworkSsids.
        if(isNetworkThreat) {
            String ssid = ForegroundAppChecker.getCurrentNetwork(this);
            // A null SSID matches nothing, so the network threat stays set.
            if(ssid != null && settings.getIgnoredNetworkSsids().contains(ssid)) {
                isNetworkThreat = false;
            }
        }


        startScan();
    }

    public final void startScan() {
        String appPackage = getIntent().getStringExtra("APP_PACKAGE");
        startTime = System.currentTimeMillis();

        // Threats are collected one by one into threats, which openNextScreen passes on.
        // onScanFinished supplies only the scanner's verdict, and it is combined with the root and
        // network flags later.
        scanner = new ProcessMonitor(this, new ThreatListener() {
            @Override
            public void onThreatDetected(String fileName, String threatType, String filePath) {
                ThreatInfoModel threat = new ThreatInfoModel(fileName, threatType, filePath);
                threats.add(threat);
            }

            @Override
            public void onScanFinished(boolean hasThreats) {
                revealResults(hasThreats, appPackage);
            }
        });
        scanner.startScan();
    }

    /**
     * Rows are revealed 500 ms apart, at 0, 500, 1000 and 1500 ms. The next screen opens 300 ms
     * after the last row, at 1800 ms. Every step runs on the main looper because it changes views.
     */
    public final void revealResults(boolean hasThreats, String appPackage) {
        Handler handler = new Handler(getMainLooper());
        revealHandler = handler;

        final TextView[] rows = new TextView[] {
                binding.row1Text,
                binding.row2Text,
                binding.row3Text,
                binding.row4Text
        };
        final ImageView[] icons = new ImageView[] {
                binding.row1Icon,
                binding.row2Icon,
                binding.row3Icon,
                binding.row4Icon
        };


        // Row order is scan result, network, then root; the fourth row always shows the safe icon.
        final boolean[] results = new boolean[] {
                hasThreats,
                isNetworkThreat,
                isDeviceRooted,
                false
        };

        int delay = 0;
        for (int i = 0; i < rows.length; i++) {
            final int index = i;
            handler.postDelayed(() -> {
                rows[index].animate()
                        .alpha(1f)
                        .setDuration(300);
                rows[index].setTypeface(null, Typeface.BOLD);

                icons[index].setVisibility(android.view.View.VISIBLE);
                if (results[index]) {
                    icons[index].setImageResource(R.drawable.ic_threat_detected);
                } else {
                    icons[index].setImageResource(R.drawable.ic_safe);
                }

                // Only the last row schedules the next screen, so it opens after every row has
                // been shown.
                if (index == rows.length - 1) {
                    handler.postDelayed(() -> {
                        openNextScreen(hasThreats, appPackage);
                    }, 300);
                }
            }, delay);
            delay += 500;
        }
    }

    public final void openNextScreen(boolean hasThreats, String appPackage) {
        // Any one of the three findings leads to the threat screen, which gets the collected
        // threats, the package and both flags. In that case the target app is not launched.
        if (hasThreats || isDeviceRooted || isNetworkThreat) {
            Intent intent = new Intent(this, MalwareDetectedActivity.class);
            intent.putParcelableArrayListExtra("THREATS_LIST", threats);
            intent.putExtra("APP_PACKAGE", appPackage);
            intent.putExtra("IS_DEVICE_ROOTED", isDeviceRooted);
            intent.putExtra("IS_NETWORK_THREAT", isNetworkThreat);
            startActivity(intent);
            finish();
        } else {
            // Başarılı launch işlemi
            if (appPackage != null) {
                // The usage tracker service gets the package and the launch time and is started
                // just before the app. A package with no launch intent only shows a failure toast.
                // A missing APP_PACKAGE extra just closes this screen.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackage);
                if (launchIntent != null) {
                    // Service'i başlat
                    Intent serviceIntent = new Intent(this, AppUsageTrackerService.class);
                    serviceIntent.putExtra("APP_PACKAGE", appPackage);
                    serviceIntent.putExtra("LAST_USAGE_TIME", System.currentTimeMillis());
                    startService(serviceIntent);
                    startActivity(launchIntent);
                    Toast.makeText(this, getString(R.string.launch_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.launch_failed), Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
    }

    /**
     * A null token removes every pending reveal step, including the one that would open the next
     * screen after this activity is gone. The scanner is stopped before it is released.
     */
    @Override
    public void onDestroy() {
        if (revealHandler != null) {
            revealHandler.removeCallbacksAndMessages(null);
        }
        if (scanner != null) {
            scanner.stop();
            scanner.release();
        }
        super.onDestroy();
    }
}
