/*
 * Runs the scan screen. A looping intro animation plays for 3.2 seconds, and then a quick, full or
 * custom scan starts, chosen by the "scanType" intent extra. While the scan runs, the activity
 * listens for app-local broadcasts. File begin and end broadcasts show the current file name and
 * switch the animation between the clean and threat loops. The task-end broadcast plays a
 * completion animation and, about 3 seconds later, fills the result panel from counts stored in
 * PreferenceManager. The receivers are registered in onResume and unregistered in onPause, so
 * those two lists must stay paired.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.models.CustomScanItem;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;

import app.core.TextAndTimeUtils;
import unnamed.PreferenceManager;
import unnamed.ScanManager;
import app.core.TimeFormat;

public class ScanPageActivity extends AppCompatActivity {

    // Scan types passed to AppSettings.startScan
    private static final int SCAN_TYPE_QUICK = 1;
    /**
     * onCreate receives these same numbers as the scanType extra, but it compares them against the
     * literals 1, 2 and 3, so both places must change together.
     */
    private static final int SCAN_TYPE_FULL = 2;
    private static final int SCAN_TYPE_CUSTOM = 3;

    public ImageView scanImage;
    public TextView statusText;
    public TextView statusLabel;
    public TextView sizeText;
    public TextView scanTypeText;
    public Button primaryButton;
    public Button secondaryButton;
    public View resultPanel;
    public View progressPanel;
    public TextView foundCountText;
    public TextView totalCountText;
    public TextView engineNameText;

    public Handler handler;
    /**
     * Holds the looping drawable set by setAnimationState. Its end callback restarts it, and
     * resetScanState clears that callback before stopping it.
     */
    public AnimatedVectorDrawable currentDrawable;
    /**
     * Holds the last state applied by setAnimationState. The value -1 matches no state, so the
     * first handled call always swaps the drawable, and a repeat of the current state is ignored.
     */
    public int animationState = -1;
    /**
     * Once a threat file is reported this stays true for the life of the activity, so later clean
     * results (state 0) still show the threat drawable.
     */
    public boolean virusFound = false;
    /**
     * Set to true when a task-start broadcast or any file result arrives, and set back to false in
     * resetScanState. stopScan and onBackPressed act only while it is true.
     */
    public boolean scanFinished = false;
    /**
     * Incremented on the UI thread once for each duration broadcast that carries extras.
     */
    public int counter = 0;
    /**
     * Index 0 is a placeholder, and indexes 1 to 3 hold resource strings. populateResults reads it
     * by PreferenceManager.getEngineIndex().
     */
    public List engineNames = new ArrayList<>();
    /**
     * Holds the "duration" extra from the last file broadcast, or 0 when that extra is absent.
     */
    public int duration;

    public BroadcastReceiver taskStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scanFinished = true;
        }
    };

    public BroadcastReceiver fileBeginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntentResult(intent);
            // The primary button first appears when a file begins; until populateResults changes
            // its listener, clicking it stops the scan.
            primaryButton.setVisibility(View.VISIBLE);
        }
    };

    public BroadcastReceiver durationReceiver = new BroadcastReceiver() {
        void incrementCounter() {
            counter++;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // Only broadcasts that carry extras are counted.
                runOnUiThread(this::incrementCounter);
            }
        }
    };

    public BroadcastReceiver fileEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntentResult(intent);
        }
    };

    public BroadcastReceiver taskEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanCompletion();
        }
    };

    /**
     * These are static so they can be posted as method references. Quick and full scans pass a
     * null file list.
     */
    public static void startQuickScan() {
        ScanManager.getInstance().startScan(SCAN_TYPE_QUICK, null);
    }

    public static void startFullScan() {
        ScanManager.getInstance().startScan(SCAN_TYPE_FULL, null);
    }

    public static void startCustomScan(ArrayList fileList) {
        ScanManager.getInstance().startScan(SCAN_TYPE_CUSTOM, fileList);
    }

    private void onPrimaryClick(View view) {
        stopScan();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until scanFinished is set. Even then it only stops the scan and does
        // not leave the activity.
        if (scanFinished) {
            stopScan();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_page);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        handler = new Handler();
        scanImage = findViewById(R.id.scan_image);
        statusText = findViewById(R.id.status_text);
        statusLabel = findViewById(R.id.status_label);
        sizeText = findViewById(R.id.size_text);
        scanTypeText = findViewById(R.id.scan_type_text);
        primaryButton = findViewById(R.id.primary_button);
        secondaryButton = findViewById(R.id.secondary_button);
        resultPanel = findViewById(R.id.result_panel);
        progressPanel = findViewById(R.id.progress_panel);
        foundCountText = findViewById(R.id.found_count_text);
        totalCountText = findViewById(R.id.total_count_text);
        engineNameText = findViewById(R.id.engine_name_text);

        // The placeholder at index 0 lets engine indexes 1 to 3 map straight to the three resource
        // strings.
        engineNames.add("undefinied");
        engineNames.add(getResources().getString(R.string.engine_first));
        engineNames.add(getResources().getString(R.string.engine_second));
        engineNames.add(getResources().getString(R.string.engine_third));

        final AnimatedVectorDrawable splashDrawable =
                (AnimatedVectorDrawable) getDrawable(R.drawable.scan_start);
        scanImage.setImageDrawable(splashDrawable);
        splashDrawable.start();

        // Animatable2 callbacks need API 23. On older devices the intro plays once instead of
        // looping.
        if (Build.VERSION.SDK_INT >= 23) {
            splashDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    splashDrawable.start();
                }
            });
        }

        splashDrawable.start();

        // Callbacks are cleared before stop() so the end callback cannot restart the intro. State
        // 0 then shows the clean loop, or the threat loop if a threat has already been reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23) {
                    splashDrawable.clearAnimationCallbacks();
                }
                splashDrawable.stop();
                setAnimationState(0);
            }
        }, 3200);

        // A missing extra gives 0, which starts no scan.
        int scanType = getIntent().getIntExtra("scanType", 0);
        Handler scanHandler = new Handler();

        if (scanType == 1) {
            // The scan is delayed by the same 3200 ms as the intro, so file broadcasts begin after
            // the result animation takes over.
            scanHandler.postDelayed(ScanPageActivity::startQuickScan, 3200);
        } else if (scanType == 2) {
            scanHandler.postDelayed(ScanPageActivity::startFullScan, 3200);
        } else if (scanType == 3) {
            ArrayList fileList = new ArrayList<>();
            // The key contains spaces and must match the sender exactly. Each item is reduced to
            // its path, and a null extra gives an empty custom list.
            List foundFiles = getIntent().getParcelableArrayListExtra("file to scan");
            if (foundFiles != null) {
                Iterator<CustomScanItem> foundFilesIt = foundFiles.iterator();

                while (foundFilesIt.hasNext()) {
                    fileList.add(foundFilesIt.next().getPath());
                }
            }

            scanHandler.postDelayed(() -> startCustomScan(fileList), 3200);
        }

        // This listener stops the scan; populateResults later replaces it with navigation to the
        // main screen.
        primaryButton.setOnClickListener(this::onPrimaryClick);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each receiver here is registered in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two lists must stay in step.
        unregisterReceiver(fileEndReceiver);
        unregisterReceiver(taskEndReceiver);
        unregisterReceiver(taskStartReceiver);
        unregisterReceiver(fileBeginReceiver);
        unregisterReceiver(durationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        PackageManager pm = this.getPackageManager();
        ComponentName cn = new ComponentName(this, AppInstallationService.class);
        // Toggle the service component off and on again
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The action strings
        // must match the ones the scanning side sends.
        ContextCompat.registerReceiver(this, this.fileBeginReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.file.begin"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.fileEndReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.file.end"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.durationReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.duration"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.taskEndReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.end"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.taskStartReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.start"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // When no scan is running on resume, a flagged session shows the completion sequence
        // again; otherwise the screen state is reset.
        if (!ScanManager.getInstance().isScanning()) {
            if (scanFinished) {
                showScanCompletion();
            } else {
                resetScanState();
            }
        }

        PreferenceManager pid = PreferenceManager.getInstance();
        if (!pid.isResultSeen() && !ScanManager.getInstance().isScanning()) {
            pid.getFoundThreats();
            pid.getScannedFiles();
            pid.getScanDuration();
        }
    }

    /**
     * Clears the stop flag and stops the looping drawable, clearing its callbacks first so the
     * loop cannot restart. Persisted counters are reset only while isScanInitialized() is false,
     * and the flag is then set so later calls skip the reset.
     */
    private void resetScanState() {
        scanFinished = false;
        if (currentDrawable != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                currentDrawable.clearAnimationCallbacks();
            }

            currentDrawable.stop();
        }

        if (!PreferenceManager.getInstance().isScanInitialized()) {
            PreferenceManager.getInstance().setScanInitialized(true);
            PreferenceManager.getInstance().resetScanCounters();
        }
    }

    /**
     * Handles file begin and end broadcasts. It stores duration, makes sure the counters are
     * initialised, then posts showScanResult to the UI thread. Intents without extras are ignored.
     */
    private void handleIntentResult(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            extras.getLong("scannedObjectsCount");
            extras.getLong("totalObjectsCount");
            extras.getLong("foundThreatsCount");
            final boolean isThreat = extras.getBoolean("isThreat");
            final String fileName = extras.getString("fileName");
            duration = extras.getInt("duration");
            if (!PreferenceManager.getInstance().isScanInitialized()) {
                PreferenceManager.getInstance().setScanInitialized(true);
                PreferenceManager.getInstance().resetScanCounters();
            }

            runOnUiThread(() -> showScanResult(fileName, isThreat));
        }
    }

    /**
     * State 0 shows clean or threat depending on virusFound, 2 shows threat, 3 shows complete and
     * 4 shows idle. Any other value gives no drawable and changes nothing. For example, after a
     * threat, calling with 0 and then 2 loads the threat drawable twice, because the state numbers
     * differ.
     */
    public final void setAnimationState(int state) {
        AnimatedVectorDrawable nextDrawable = null;
        switch (state) {
            case 0:
                if (virusFound) {
                    nextDrawable = (AnimatedVectorDrawable) this.getDrawable(R.drawable.scan_threat);
                } else {
                    nextDrawable = (AnimatedVectorDrawable) this.getDrawable(R.drawable.scan_clean);
                }
                break;
            case 2:
                nextDrawable = (AnimatedVectorDrawable) this.getDrawable(R.drawable.scan_threat);
                break;
            case 3:
                nextDrawable = (AnimatedVectorDrawable) this.getDrawable(R.drawable.scan_complete);
                break;
            case 4:
                nextDrawable = (AnimatedVectorDrawable) this.getDrawable(R.drawable.scan_idle);
        }

        if (nextDrawable != null) {
            if (this.animationState != state) {
                this.animationState = state;
                this.currentDrawable = nextDrawable;
                this.scanImage.setImageDrawable(nextDrawable);
                if (Build.VERSION.SDK_INT >= 23) {
                    // The callback restarts whatever currentDrawable holds when the animation
                    // ends, which keeps the new drawable looping.
                    this.currentDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            currentDrawable.start();
                        }
                    });
                }

                this.currentDrawable.start();
            }
        }
    }

    public final void showScanCompletion() {
        // This is posted to the UI thread because it is reached both from a receiver and from
        // onResume.
        this.runOnUiThread(ScanPageActivity.this::startResultAnimation);
    }

    public final void showIdleAnimation() {
        this.setAnimationState(4);
    }

    public final void showResults(long foundThreats, long scannedFiles, int scanDuration) {
        populateResults(foundThreats, scannedFiles, scanDuration);
        resetScanState();
    }

    /**
     * The counts are read now, before the 3090 ms delay. Both runnables use the same delay on the
     * main looper, so they run in posting order: first the idle animation, then showResults, whose
     * resetScanState stops the current loop.
     */
    public final void startResultAnimation() {
        PreferenceManager pid = PreferenceManager.getInstance();
        long foundThreats = pid.getFoundThreats();
        long scannedFiles = pid.getScannedFiles();
        int scanDuration = pid.getScanDuration();
        setAnimationState(3);
        statusText.setVisibility(View.GONE);
        statusLabel.setText(getResources().getString(R.string.scan_completed));
        Handler finishHandler = new Handler();
        Handler resultHandler = new Handler();
        finishHandler.postDelayed(this::showIdleAnimation, 3090);
        resultHandler.postDelayed(() -> showResults(foundThreats, scannedFiles, scanDuration), 3090);
    }

    /**
     * The dialog appears only while protection is off.
     */
    public final void showLicenseDialogIfNeeded() {
        if (!PreferenceManager.getInstance().isProtectionEnabled()) {
            showLicenseDialog();
        }
    }

    public final void openMainContent(View view) {
        startActivity(new Intent(ScanPageActivity.this, MainContentActivity.class));
        finish();
    }

    public final void openQuarantine(View view) {
        startActivity(new Intent(ScanPageActivity.this, QuarantineActivity.class));
        finish();
    }

    /**
     * A licensed user gets protection turned on and a toast. Otherwise the license screen opens
     * and this activity finishes. The dialog is dismissed in both cases.
     */
    public final void onLicenseDialogAction(BottomSheetDialog dialog, View view) {
        if (PreferenceManager.getInstance().isLicensed()) {
            PreferenceManager.getInstance().setProtectionEnabled(true);
            Toast.makeText(this, getString(R.string.protection_enabled_message), Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(ScanPageActivity.this, LicenseActivity.class));
            finish();
        }

        dialog.dismiss();
    }

    /**
     * Nothing happens unless scanFinished is true, and scanFinished is not cleared here, so
     * repeated calls send repeated stop requests.
     */
    public final void stopScan() {
        if (this.scanFinished) {
            this.setAnimationState(4);
            ScanManager.getInstance().stopScan();
        }
    }

    /**
     * Every file result marks the scan as stoppable. The name is shown only when it is non-empty;
     * otherwise the previous name stays.
     */
    public final void showScanResult(String fileName, boolean isThreat) {
        this.scanFinished = true;
        if (this.statusText != null && !TextAndTimeUtils.isEmpty(fileName)) {
            this.statusText.setText(fileName);
        }

        if (isThreat) {
            this.virusFound = true;
            Log.e("check", "Inside runOnUniThread Virus found");
            this.setAnimationState(2);
            this.statusText.setTextColor(ContextCompat.getColor(this, R.color.threat_text));
        } else {
            this.setAnimationState(0);
            this.statusText.setTextColor(ContextCompat.getColor(this, R.color.clean_text));
        }
    }

    /**
     * Shows the result panels. The secondary (quarantine) button appears only when threats were
     * found, and both buttons are switched to navigation.
     */
    public final void populateResults(long foundThreats, long scannedFiles, int scanDuration) {
        this.resultPanel.setVisibility(View.VISIBLE);
        this.progressPanel.setVisibility(View.VISIBLE);
        this.secondaryButton.setVisibility(foundThreats > 0L ? View.VISIBLE : View.GONE);
        this.primaryButton.setVisibility(View.VISIBLE);
        this.primaryButton.setText(R.string.back_to_home);
        this.sizeText.setText(String.valueOf(scannedFiles));
        // A duration of 0 is formatted as 1. For example, 0 is passed on as 1, while 45 stays 45.
        int engineIndex = scanDuration;
        if (scanDuration == 0) {
            engineIndex = 1;
        }

        this.scanTypeText.setText(TimeFormat.formatDuration(engineIndex));
        String foundCountTxt;
        // A zero or negative count is shown as "0".
        if (foundThreats > 0L) {
            foundCountTxt = String.valueOf(foundThreats);
        } else {
            foundCountTxt = String.valueOf(0);
        }

        this.foundCountText.setText(foundCountTxt);
        totalCountText.setText(foundCountTxt);
        // Marks the result as seen, which stops onResume from reading the stored counts again.
        PreferenceManager.getInstance().setResultSeen(true);
        primaryButton.setOnClickListener(this::openMainContent);
        secondaryButton.setOnClickListener(this::openQuarantine);
        // The stored engine index must be between 0 and 3, or get throws
        // IndexOutOfBoundsException.
        engineNameText.setText((CharSequence) engineNames.get(PreferenceManager.getInstance().getEngineIndex()));
        // The license prompt is checked one second after the results appear.
        new Handler().postDelayed(
                this::showLicenseDialogIfNeeded, 1000);
    }

    /**
     * Any exception while building or showing the sheet is caught, and then no dialog appears.
     */
    public final void showLicenseDialog() {
        try {
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(R.layout.bottom_sheet_license);
            Button dialogLicenseButton = dialog.findViewById(R.id.license_button);
            dialog.show();
            // The listener is attached only if the inflated layout has a license_button.
            if (dialogLicenseButton != null) {
                dialogLicenseButton.setOnClickListener(view ->
                    onLicenseDialogAction(dialog, view)
                );
            }
        } catch (Exception exception) {
        }
    }
}
