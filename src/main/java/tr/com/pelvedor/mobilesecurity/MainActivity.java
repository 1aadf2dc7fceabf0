/*
 * Main screen that starts and cancels file scans through the shared ScanService, runs database
 * updates through the shared UpdateManager, and shows both with one progress ring, a status line
 * and a tinted background. Scan progress arrives as broadcasts whose receivers are registered in
 * onResume and unregistered in onPause, and each receiver moves its view work onto the UI thread.
 * Update progress arrives through the UpdateListener callbacks, which also post their view work to
 * the UI thread. The scanning flag and dotCount are shared by the receivers and the button
 * handlers: showScanStartedUi sets scanning and resetScanUi clears it. onCreate sends the user to
 * the intro screen when setup or permissions are missing, and otherwise binds the views before any
 * posted layout work reads them.
 */
package tr.com.pelvedor.mobilesecurity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.AppSettings;
import app.core.FileChooserDialog;
import app.core.NetworkUtil;
import app.core.PermissionCallback;
import app.core.ScanService;
import app.core.TextAndTimeUtils;
import app.core.UpdateListener;
import app.core.UpdateManager;
import app.model.ProtectionSettings;
import app.model.ScanStatus;
import app.model.SyncRequest;

import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;
import tr.com.pelvedor.mobilesecurity.services.PelvedorFileWatcher;
import tr.com.pelvedor.mobilesecurity.ui.ResponsiveTextView;
import tr.com.pelvedor.mobilesecurity.ui.ScanProgress;

/**
 * Main activity screen
 */
public class MainActivity extends AppCompatActivity implements UpdateListener {
    /**
     * Handler bound to the main looper, so any runnable posted to it runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TextView scanButtonDescription;
    public TextView updateButtonDescription;
    public ScanProgress scanProgress;
    public ResponsiveTextView statusText;
    public ResponsiveTextView scanningFileText;
    public View contentLayout;
    public Context activityContext;

    /**
     * True from showScanStartedUi until resetScanUi. While it is true, the scan button cancels
     * instead of offering scan types, and startUpdateCheck does nothing.
     */
    public boolean scanning = false;
    /**
     * Phase counter for the animated dots. buildDotsSuffix reads dotCount % 3, task start sets it
     * to 2, and each duration tick adds one.
     */
    public int dotCount = 0;

    /**
     * Set only while WRITE_EXTERNAL_STORAGE request 101 is outstanding. onRequestPermissionsResult
     * runs it once on a grant and then clears it.
     */
    public PermissionCallback pendingPermissionCallback;
    /**
     * The warning pulse is kept here so it can be ended before a new pulse starts or before a
     * static colour is applied.
     */
    public ValueAnimator backgroundAnimator;

    /**
     * File-begin and file-end broadcasts go through the same handler, because both carry the same
     * count and file-name extras.
     */
    public BroadcastReceiver fileBeginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScanBroadcast(intent);
        }
    };
    public BroadcastReceiver fileEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScanBroadcast(intent);
        }
    };
    public BroadcastReceiver durationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are only checked for presence, so each broadcast acts as a timer tick
            // that redraws the dots.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                runOnUiThread(() -> updateScanningStatus());
            }
        }

        private void updateScanningStatus() {
            // A tick that arrives after the scanning flag was cleared restores the idle screen
            // with zero threats instead of animating.
            if (!scanning) {
                resetScanUi(0);
                return;
            }
            // The phase moves on even when the status view is missing, so the dots stay in step
            // once it exists.
            dotCount += 1;
            if (statusText == null) {
                return;
            }
            statusText.setText(String.format(Locale.getDefault(),
                    getString(R.string.activity_main_status_scanning_text),
                    buildDotsSuffix()));
        }
    };
    public BroadcastReceiver taskEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The count is read before posting to the UI thread, so the lambda captures a
                // plain value and not the Intent.
                final long threat = extras.getLong("foundThreatsCount");
                runOnUiThread(() -> onTaskEnd(threat));
            }
        }

        private void onTaskEnd(long threat) {
            dotCount = 0;
            if (scanningFileText != null) {
                scanningFileText.setText("");
            }
            // resetScanUi picks the error style when the count is above zero and the success style
            // otherwise.
            resetScanUi(threat);
        }
    };
    public BroadcastReceiver taskStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                runOnUiThread(() -> onTaskStart());
            }
        }

        private void onTaskStart() {
            showScanStartedUi();
            // With dotCount at 2, buildDotsSuffix returns "..." for the first status text, and the
            // next tick (3) gives ".".
            dotCount = 2;
            if (scanningFileText != null) {
                scanningFileText.setText("");
            }
            statusText.setText(String.format(Locale.getDefault(),
                    getString(R.string.activity_main_status_scanning_text),
                    buildDotsSuffix()));
        }
    };

    private void onScanButtonClick(View v) {
        // While an update is downloading, the scan button ignores taps, so a scan cannot start
        // during an update.
        if (UpdateManager.getInstance().isAutoDownload()) return;
        showScanTypeDialog();
    }

    private void onUpdateButtonClick(View v) {
        startUpdateCheck();
    }

    private void onSettingsClick(View v) {
        Intent i = new Intent(this, SettingsUpdateActivity.class);
        startActivity(i);
    }

    private void onQuarantineClick(View v) {
        Intent i = new Intent(this, QuarantineActivity.class);
        startActivity(i);
    }

    private void onWhitelistClick(View v) {
        Intent i = new Intent(this, WhitelistActivity.class);
        startActivity(i);
    }

    /**
     * Posting defers the scroll until pending layout is done. The move is one getMaxScrollAmount
     * page to the left.
     */
    private void scrollStatusLeft(final HorizontalScrollView view, View b) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollTo(view.getScrollX() - view.getMaxScrollAmount(), view.getTop());
            }
        });
    }

    private void scrollStatusRight(final HorizontalScrollView view, View b) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollTo(view.getScrollX() + view.getMaxScrollAmount(), view.getTop());
            }
        });
    }

    /**
     * Runs posted after layout, so getWidth is measured. The left margin centres the text under
     * the ring: a 1080 px display and a 600 px ring give (1080 - 600) / 2 = 240. The style is then
     * chosen from the first-scan flag, and an update check starts unless the first-update flag is
     * set.
     */
    private void centerStatusText() {
        int width = scanProgress.getWidth();
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int symH = (displaySize.x - width) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, statusText.getHeight());
        params.setMargins(symH, 0, 0, 0);
        statusText.setLayoutParams(params);
        statusText.setConstraint(3);
        if (AppSettings.getInstance().isFirstScan()) {
            setScanState(0);
        } else {
            // Passing true applies the warning colours without starting the pulse.
            applyScanStyle(1, true);
            statusText.setText(getString(R.string.status_first_scan));
        }
        if (!AppSettings.getInstance().isFirstUpdate()) {
            startUpdateCheck();
        }
    }

    /**
     * When the status line still shows the first-scan prompt, tapping it also starts the type-2
     * scan. The scan page opens in every case.
     */
    private void onStatusLayoutClick(View b) {
        if (statusText != null) {
            if (TextAndTimeUtils.equalsNullable(statusText.getText(), getString(R.string.status_first_scan))) {
                startUpdateAfterPermission();
            }
        }

        Intent i = new Intent(this, ScanPageActivity.class);
        startActivity(i);
    }

    /**
     * showUpdatingState also resets the status text and the stop label on every progress step.
     */
    private void updateProgressBar(int progress) {
        scanProgress.setProgress(progress);
        showUpdatingState();
    }

    /**
     * Runs the blocking scan call directly. Callers on the UI thread should use the Async variant.
     */
    public static void sendServiceCommandWithText(String filePath) {
        ScanService.getInstance().startScan(3, filePath);
    }

    /**
     * A new unnamed thread per call. No reference is kept, so it cannot be joined or interrupted
     * from here.
     */
    public static void sendServiceCommandWithTextAsync(final String filePath) {
        Thread task = new Thread(() -> sendServiceCommandWithText(filePath));
        task.start();
    }

    public static void sendCommandTypeTwo() {
        ScanService.getInstance().startScan(2, null);
    }

    public static void sendCommandTypeTwoAsync() {
        Thread task = new Thread(() -> sendCommandTypeTwo());
        task.start();
    }

    public static void sendCommandTypeOne() {
        ScanService.getInstance().startScan(1, null);
    }

    /**
     * Runs on the UI thread. It marks the scan as running first, so the button label becomes
     * "stop" even if the ring is not bound yet. The counts are cast to int for the ring, so values
     * above Integer.MAX_VALUE would wrap.
     */
    private void updateScanProgress(String fileName, long totalObjects, long scannedObjects, long threatsCount) {
        showScanStartedUi();
        if (scanProgress == null) {
            return;
        }
        // An empty or null name leaves the previous file name on screen.
        if (scanningFileText != null && !TextAndTimeUtils.isEmpty(fileName)) {
            scanningFileText.setText(fileName);
        }
        scanProgress.setScanInProgress(true);
        scanProgress.setMaxProgress((int) totalObjects);
        scanProgress.setProgress((int) scannedObjects);
        // A threat found mid-scan switches to the error style at once. A zero count leaves the
        // current style unchanged.
        if (threatsCount > 0) {
            setScanState(2);
        }
    }

    /**
     * Works as a toggle: while scanning, it cancels the service and resets the UI. Otherwise it
     * offers quick, full and custom scans.
     */
    public final void showScanTypeDialog() {
        if (scanning) {
            if (BaseApplication.getInstance() != null) {
                // The service cancel depends on the application instance, but the UI is reset
                // either way.
                ScanService.getInstance().cancelScan();
            }
            resetScanUi(0);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.scan_dialog_title));

        String[] items = new String[]{getResources().getString(R.string.quick_scan), getResources().getString(R.string.full_scan), getResources().getString(R.string.custom_scan)};

        // -1 means no item is preselected. Picking an item closes the dialog before its action
        // starts.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        sendCommandTypeOneAsync();
                        break;
                    case 1:
                        // The full-scan item goes through the storage-permission path, which
                        // starts a type-2 scan.
                        startUpdateAfterPermission();
                        break;
                    case 2:
                        showFilePicker();
                        break;
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * end() is used instead of leaving the animator running, so it cannot paint over a colour set
     * afterwards.
     */
    public final void cancelBackgroundAnimation() {
        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.end();
        }
    }

    /**
     * Acts as both start and stop. It is blocked during a scan and needs a network. When the level
     * is 1 and mobile data is not allowed in settings, it shows the Wi-Fi message. A second call
     * while an update is downloading cancels it and resets the views.
     */
    public final void startUpdateCheck() {
        if (scanning) return;

        ProtectionSettings ps = NetworkUtil.getNetworkState();
        if (ps == null || !ps.isEnabled()) {
            showInfoDialog(getString(R.string.internet_needed));
            return;
        }

        if (!AppSettings.getInstance().isMobileData() && ps.getLevel() == 1) {
            showInfoDialog(getString(R.string.wifi_needed));
            return;
        }

        if (UpdateManager.getInstance().isAutoDownload()) {
            UpdateManager.getInstance().cancel();
            scheduleStatusReset();

        } else {
            scanProgress.setMaxProgress(100);
            if (statusText != null) {
                statusText.setText(getString(R.string.update_checking_text));
            }

            // The auto-download flag is raised before check(), because onProgress treats a cleared
            // flag as a cancel and resets the views.
            UpdateManager.getInstance().setAutoDownload(true);
            showUpdatingState();

            scanProgress.setProgress(0);
            // Results come back through onStatus, onProgress and onFinished, because onCreate
            // registered this activity as the listener.
            UpdateManager.getInstance().check();
        }
    }

    /**
     * Missing keys read as 0 and null through the Bundle defaults. The view update is then posted
     * to the UI thread with those values.
     */
    public final void handleScanBroadcast(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            final long movedFiles = extras.getLong("scannedObjectsCount");
            final long totalFiles = extras.getLong("totalObjectsCount");
            final long threatCount = extras.getLong("foundThreatsCount");
            final String currentFile = extras.getString("fileName");

            // Any progress broadcast marks the first scan as done. The guard makes it save only
            // once.
            if (!AppSettings.getInstance().isFirstScan()) {
                AppSettings.getInstance().setFirstScan(true);
                AppSettings.getInstance().save();
            }

            runOnUiThread(() -> updateScanProgress(currentFile, totalFiles, movedFiles, threatCount));
        }
    }

    /**
     * Ends any earlier pulse before creating a new one. ArgbEvaluator blends each colour channel,
     * where plain int interpolation would give unrelated colours. Each pass over the five warning
     * shades takes 2000 ms, then plays in reverse, without end.
     */
    public final void startBackgroundColorAnimation() {
        cancelBackgroundAnimation();
        backgroundAnimator = ObjectAnimator.ofInt(contentLayout, "backgroundColor",
                ContextCompat.getColor(this, R.color.warning),
                ContextCompat.getColor(this, R.color.warning_light_1),
                ContextCompat.getColor(this, R.color.warning_light_2),
                ContextCompat.getColor(this, R.color.warning_light_3),
                ContextCompat.getColor(this, R.color.warning_light));
        backgroundAnimator.setDuration(2000);
        backgroundAnimator.setEvaluator(new ArgbEvaluator());
        backgroundAnimator.setRepeatCount(ValueAnimator.INFINITE);
        backgroundAnimator.setRepeatMode(ValueAnimator.REVERSE);
        backgroundAnimator.start();
    }

    public final void setScanState(int state) {
        applyScanStyle(state, false);
    }

    /**
     * State 0 is success, 1 is warning and 2 is error. Any other value keeps the primary colours
     * and the success icon without calling setMode. fromCheckbox true shows the warning colours
     * without the pulse.
     */
    public final void applyScanStyle(int state, boolean fromCheckbox) {
        int themeColorRes = R.color.primary;
        int statusBarColorRes = R.color.primary_dark;

        switch (state) {
            case 1: // Warning
                themeColorRes = R.color.warning;
                statusBarColorRes = R.color.warning_dark;
                scanProgress.setMode(2);
                scanProgress.setImageResource(R.drawable.ic_scan_warning);

                break;
            case 2: // Error
                themeColorRes = R.color.error;
                statusBarColorRes = R.color.error_dark;
                scanProgress.setMode(3);
                scanProgress.setImageResource(R.drawable.ic_scan_fail);

                break;
            case 0: // Success
                scanProgress.setMode(1);
                scanProgress.setImageResource(R.drawable.ic_scan_success);

                break;
            default:
                scanProgress.setImageResource(R.drawable.ic_scan_success);
                break;
        }

        // Status bar colouring is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BaseApplication.applyStatusBarColor(this, ContextCompat.getColor(this, statusBarColorRes));
        }

        // Only state 1 without fromCheckbox pulses. Every other call ends a running pulse before
        // the static colour is set.
        if (state == 1 && !fromCheckbox) {
            startBackgroundColorAnimation();
        } else {
            cancelBackgroundAnimation();
        }
        // getColor with a Theme exists from API 23. Older levels use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentLayout.setBackgroundColor(getResources().getColor(themeColorRes, getTheme()));
        } else {
            contentLayout.setBackgroundColor(getResources().getColor(themeColorRes));
        }
    }

    /**
     * Only API 23 and up can return false here, and it never prompts because it passes false. On
     * 21 and 22, canUseExternalStorage returns true, and lower levels are treated as granted.
     */
    public final boolean checkStoragePermissions() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = hasStoragePermissions(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasPermission = canUseExternalStorage();
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Runs the callback when storage access is already granted, otherwise asks for it.
     */
    public final void requestStoragePermission(PermissionCallback callback) {
        // On API 30 and up, only all-files access counts. When it is missing, the settings page
        // opens and the callback is neither run nor stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                callback.onGranted();
                return;
            }

            openAllFilesAccessSettings();
        } else {
            int perm = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                pendingPermissionCallback = callback;
                // Request code 101 is matched in onRequestPermissionsResult, which runs the saved
                // callback on a grant.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                callback.onGranted();
            }
        }
    }

    /**
     * If already granted, it stores the device identifier at once. Otherwise it shows the
     * rationale dialog when the platform asks for one, and sends request 102 when that dialog is
     * dismissed, whether by OK or back.
     */
    public final void requestPhoneStatePermission() {
        int perm = ContextCompat.checkSelfPermission(activityContext, Manifest.permission.READ_PHONE_STATE);
        if (perm != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle(R.string.app_name);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.setMessage(R.string.read_phone_state_permission_text);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This Activity method exists from API 23. Its only caller,
                        // prepareDeviceIdentity, reaches here only on API 23 to 28.
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
                    }
                });
                dialog.show();

            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
            }
        } else {
            storeDeviceIdentifier();
        }
    }

    /**
     * Opens the per-app all-files page for the given package URI first. If starting it throws, the
     * general all-files list opens instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public final void openAllFilesAccessSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:tr.com.pelvedor.mobilesecurity");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * The result depends on API level: 23–28 need READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE, 29
     * needs only WRITE_EXTERNAL_STORAGE, and 30 and up need only all-files access.
     * requestIfMissing has an effect only on 30 and up, and lower levels never prompt here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean hasStoragePermissions(boolean requestIfMissing) {
        List<String> missingPermissions = new ArrayList<>();
        // phone state permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String usagePermission = Manifest.permission.READ_PHONE_STATE;
            int perm = ContextCompat.checkSelfPermission(this, usagePermission);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(usagePermission);
            }
        }

        // get storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            if (requestIfMissing) {
                openAllFilesAccessSettings();
            }
            return false;
        }

        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int perm = ContextCompat.checkSelfPermission(this, storagePermission);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(storagePermission);
        }

        return missingPermissions.isEmpty();
    }

    /**
     * Lets the update manager run the ring up to its current maximum, 100 after startUpdateCheck,
     * when no download is needed.
     */
    public final void reportMaxProgress() {
        UpdateManager.getInstance().simulateProgress(scanProgress.getMaxProgress());
    }

    /**
     * The update label switches to "stop", matching startUpdateCheck, which cancels when tapped
     * again during a download.
     */
    public final void showUpdatingState() {
        scanProgress.setScanInProgress(true);
        if (statusText != null) {
            statusText.setText(getString(R.string.updating_text));
        }
        if (updateButtonDescription == null) {
            // Looked up lazily because listener callbacks can arrive when the field has not been
            // set.
            updateButtonDescription = findViewById(R.id.activity_main_update_view_description);
        }
        updateButtonDescription.setText(R.string.activity_main_stop_update_button_name);
    }

    /**
     * Listener callbacks may come from other threads, so the reset is posted to the UI thread.
     */
    public final void scheduleStatusReset() {
        runOnUiThread(() -> resetStatusViews());
    }

    /**
     * Maps dotCount % 3 to the suffix: 0 gives ".", 1 gives "..", and 2 falls through to "...".
     * Counts 2, 3, 4 show "...", ".", "..".
     */
    public final String buildDotsSuffix() {
        String statusSymbol = "...";
        switch (dotCount % 3) {
            case 0:
                statusSymbol = ".";
                break;
            case 1:
                statusSymbol = "..";
                break;
        }
        return statusSymbol;
    }

    /**
     * Clears the ring and the UpdateManager state and restores the update label. It then applies
     * the first-scan prompt, which also starts a type-2 scan, or the success idle text.
     */
    private void resetStatusViews() {
        scanProgress.setProgress(0);
        scanProgress.setScanInProgress(false);
        UpdateManager.getInstance().reset();
        if (updateButtonDescription == null) {
            updateButtonDescription = findViewById(R.id.activity_main_update_view_description);
        }
        updateButtonDescription.setText(R.string.activity_main_update_button_name);
        final String currentText;
        if (!AppSettings.getInstance().isFirstScan()) {
            applyScanStyle(1, true);
            currentText = getString(R.string.status_first_scan);
            startUpdateAfterPermission();
        } else {
            setScanState(0);
            currentText = getString(R.string.activity_main_status_text);
        }
        if (statusText != null) {
            statusText.setText(currentText);
        }
    }

    /**
     * Does nothing once an identifier is stored. On API 23–28 it goes through the phone-state
     * permission. On all other levels it reads the identifier directly.
     */
    public final void prepareDeviceIdentity() {
        String imei = AppSettings.getInstance().getImei();
        if (TextAndTimeUtils.isEmpty(imei)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPhoneStatePermission();
            } else {
                storeDeviceIdentifier();
            }
        }
    }

    /**
     * A successful lookup means installed. NameNotFoundException means not installed.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean isApplockerInstalled = false;
        try {
            pm.getPackageInfo(packageName, 1);
            isApplockerInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isApplockerInstalled = false;
        }
        return isApplockerInstalled;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean canUseExternalStorage() {
        return true;
    }

    /**
     * ************************* UpdateListener Overrides *********************************
     */

    @Override
    public void onStatus(SyncRequest syncRequest) {
        // Shows the warning style with its pulse and starts the ring at zero. If the server
        // version is not newer than the local one, for example 120 against 120, it marks the first
        // update done and fills the ring without a download. Otherwise the download progress
        // follows through onProgress.
        long serverVersion = syncRequest.getDatabaseVersion();

        scanProgress.setProgress(0);
        setScanState(1);
        scanProgress.setScanInProgress(true);

        AppSettings ss = AppSettings.getInstance();
        if (serverVersion <= ss.getDatabaseVersion()) {
            if (!ss.isFirstUpdate()) {
                ss.setFirstUpdate(true);
                ss.save();
            }
            reportMaxProgress();
            return;
        }
        if (statusText != null) {
            statusText.setText(getString(R.string.updating_text));
        }
    }

    @Override
    public void onProgress(int progress) {
        // A progress call after the auto-download flag was cleared resets the views instead of
        // drawing, which makes a cancel stick.
        if (!UpdateManager.getInstance().isAutoDownload()) {
            scheduleStatusReset();
        } else {
            runOnUiThread(() -> updateProgressBar(progress));
        }
    }

    @Override
    public void onFinished(ScanStatus status) {
        // A cancelled or failed result returns without resetting the views. A null result still
        // resets them.
        if (status != null) {
            if (status.cancelled || status.failed) {
                return;
            }
            if (status.complete) {
                AppSettings ss = AppSettings.getInstance();
                if (!ss.isFirstUpdate()) {
                    ss.setFirstUpdate(true);
                }
                // Saves on every completed update, even when the flag was already set.
                ss.save();
            }
        }
        scheduleStatusReset();
    }

    /**
     * ************************* Activity Overrides *********************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept so anonymous callbacks, such as the file-watcher start and the phone-state check,
        // have a Context.
        activityContext = this;

        AppSettings appSettings = AppSettings.getInstance();
        // Below Lollipop, only the installation flag is checked. From Lollipop on, storage access,
        // the installation flag and then overlay permission are checked in that order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!appSettings.isInstallationFinished()) {
                openIntroScreen();
                return;
            }
        } else {
            boolean hasPermission = checkStoragePermissions();
            if (!hasPermission) {
                openIntroScreen();
                return;
            }
            if (!appSettings.isInstallationFinished()) {
                openIntroScreen();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!appSettings.isSkipSystemAlert()) {
                    if (!Settings.canDrawOverlays(BaseApplication.getAppContext())) {
                        // Unlike the other checks, this one has no return, so the rest of onCreate
                        // still runs.
                        openIntroScreen();
                    }
                }
            }
        }
        // Shown at most once. The flag is saved after the notification is posted.
        showLockerNotification();


        // The watcher service starts only after storage access is granted, through the permission
        // callback.
        ensureFileWatcherRunning();

        View scanBtn = findViewById(R.id.activity_main_scan_view);
        if (scanBtn != null) {
            scanBtn.setOnClickListener((b) -> onScanButtonClick(b));
        }

        updateButtonDescription = findViewById(R.id.activity_main_update_view_description);
        scanButtonDescription = findViewById(R.id.activity_main_scan_view_description);

        findViewById(R.id.activity_main_update_view).setOnClickListener((b) -> onUpdateButtonClick(b));
        findViewById(R.id.activity_main_settings_view).setOnClickListener((b) -> onSettingsClick(b));
        findViewById(R.id.activity_main_quarantine_view).setOnClickListener((b) -> onQuarantineClick(b));
        findViewById(R.id.activity_main_whitelist_view).setOnClickListener((b) -> onWhitelistClick(b));

        final HorizontalScrollView hScrollView = findViewById(R.id.activity_main_horizontal_scroll_view);
        findViewById(R.id.activity_main_left_chevron_layout).setOnClickListener((b) -> scrollStatusLeft(hScrollView, b));
        findViewById(R.id.activity_main_right_chevron_layout).setOnClickListener((b) -> scrollStatusRight(hScrollView, b));

        statusText = findViewById(R.id.activity_main_status_text);
        // Posted so it runs after onCreate and after layout, when scanProgress is assigned and
        // both widths are measured.
        statusText.post(() -> centerStatusText());

        scanningFileText = findViewById(R.id.activity_main_scanning_file_text);
        // Same centring as centerStatusText, here for the line that shows the file being scanned.
        scanningFileText.post(new Runnable() {
            @Override
            public void run() {
                int width = scanProgress.getWidth();
                Display display = getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);
                int symH = (displaySize.x - width) / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, scanningFileText.getHeight());
                params.setMargins(symH, 0, 0, 0);
                scanningFileText.setLayoutParams(params);
                scanningFileText.setConstraint(3);
            }
        });

        scanProgress = findViewById(R.id.activity_main_scan_progress);
        scanProgress.setMaxProgress(100);
        scanProgress.setProgress(0);
        contentLayout = findViewById(R.id.activity_main_content_layout);

        // Tapping the status area may start the first scan before it opens the scan page.
        findViewById(R.id.activity_main_status_layout).setOnClickListener((b) -> onStatusLayoutClick(b));
        scanProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ScanPageActivity.class);
                startActivity(i);
            }
        });
        prepareDeviceIdentity();
        // Registered last so update callbacks only arrive once every view field is bound.
        UpdateManager.getInstance().setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Menu entries open the same screens as the buttons. The result still comes from the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.action_quarantine:
                intent = new Intent(this, QuarantineActivity.class);
                startActivity(intent);
                break;
            case R.id.action_whitelist:
                intent = new Intent(this, WhitelistActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the five registrations in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two lists must stay in step.
        unregisterReceiver(fileEndReceiver);
        unregisterReceiver(taskEndReceiver);
        unregisterReceiver(taskStartReceiver);
        unregisterReceiver(fileBeginReceiver);
        unregisterReceiver(durationReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant on 101 runs the saved callback once and clears it. A denial falls back to the
        // identity setup.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingPermissionCallback != null) {
                    pendingPermissionCallback.onGranted();
                    pendingPermissionCallback = null;
                }
            } else {
                prepareDeviceIdentity();
            }
        }
        // A grant on 102 stores the identifier. A denial leaves it empty, so prepareDeviceIdentity
        // asks again on the next run.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storeDeviceIdentifier();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PackageManager pm = getPackageManager();
        // Turns the AppInstallationService component off and on again on each resume.
        // DONT_KILL_APP keeps the process alive during the change.
        pm.setComponentEnabledSetting(new ComponentName(this, AppInstallationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, AppInstallationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app.
        ContextCompat.registerReceiver(this, fileBeginReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.file.begin"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, fileEndReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.file.end"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, durationReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.duration"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, taskEndReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.end"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, taskStartReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.start"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Clears a scanning state left from before the pause when the service is no longer
        // running.
        if (!ScanService.getInstance().isRunning()) {
            resetScanUi(0);
        }

        // Restores the update UI and ring position when a download kept running while the screen
        // was away.
        if (UpdateManager.getInstance().isAutoDownload()) {
            setScanState(1);
            scanProgress.setProgress(UpdateManager.getInstance().getProgress());
            showUpdatingState();
        }
    }

    /**
     * ************************* Normal Methods *********************************
     */

    public final void resetScanUi(long threatCount) {
        // Clearing the flag first makes the next scan-button tap offer scan types again.
        scanning = false;
        if (scanButtonDescription == null) {
            scanButtonDescription = findViewById(R.id.activity_main_scan_view_description);
        }
        // Any reset marks the first scan as done, including a cancel.
        if (!AppSettings.getInstance().isFirstScan()) {
            AppSettings.getInstance().setFirstScan(true);
            AppSettings.getInstance().save();
        }
        scanButtonDescription.setText(R.string.activity_main_scan_button_name);
        if (scanProgress != null) {
            scanProgress.setScanInProgress(false);
            if (threatCount > 0) {
                setScanState(2);
            } else {
                setScanState(0);
            }
        }
        // The file line is cleared only when the status view exists.
        if (statusText != null) {
            statusText.setText(getResources().getString(R.string.activity_main_status_text));
            scanningFileText.setText("");
        }
    }

    public final void showScanStartedUi() {
        // Setting the flag makes the next scan-button tap cancel.
        scanning = true;
        if (scanButtonDescription == null) {
            scanButtonDescription = findViewById(R.id.activity_main_scan_view_description);
        }
        scanButtonDescription.setText(R.string.activity_main_stop_scan_button_name);
    }

    /**
     * Runs only when no identifier is stored. API 29 and up use ANDROID_ID. Lower levels ask
     * TelephonyManager and store null when that service is missing.
     */
    public final void storeDeviceIdentifier() {
        String imei = AppSettings.getInstance().getImei();
        if (!TextAndTimeUtils.isEmpty(imei)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
        }
        AppSettings.getInstance().setImei(imei);
        AppSettings.getInstance().save();
    }

    public final void showLockerNotification() {
        // When the package is installed, the flag is not set, so this check runs again on each
        // create.
        if (AppSettings.getInstance().isApplockerNotified()) {
            return;
        }
        boolean isApplockerInstalled = isPackageInstalled("tr.com.pelvedor.mobilesecurity.applocker");
        if (isApplockerInstalled) {
            return;
        }

        String content = getString(R.string.pelvedor_applocker_released);
        Intent i = new Intent(this, CustomNotificationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent;
        // From API 31, a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "applocker").setSmallIcon(R.drawable.notificationIcon).setContentTitle(getString(R.string.app_name)).setPriority(NotificationCompat.PRIORITY_MAX).setColor(ContextCompat.getColor(this, R.color.primary)).setContentText(content).setAutoCancel(true).setSound(sound).setLights(0xC0392B, 1000, 1000).setStyle(new NotificationCompat.BigTextStyle().bigText(content)).setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. The channel id matches the one given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("applocker", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Notification id 0 replaces any earlier notification posted with the same id.
        mNotificationManager.notify(0, builder.build());
        AppSettings.getInstance().setApplockerNotified(true);
        AppSettings.getInstance().save();
    }

    /**
     * Shows a message with only an OK button. The dismiss listener does nothing.
     */
    public final void showInfoDialog(String st) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle(R.string.app_name);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.setMessage(st);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    public final void ensureFileWatcherRunning() {
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                // Starts the watcher only if the application has none, so repeated creates do not
                // start it twice. The identity setup follows the grant.
                if (BaseApplication.getInstance().getFileWatcher() == null) {
                    Intent fileWatcherIntent = new Intent(activityContext, PelvedorFileWatcher.class);
                    fileWatcherIntent.setAction("tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_START");
                    startService(fileWatcherIntent);
                }
                prepareDeviceIdentity();
            }
        });
    }

    public final void showFilePicker() {
        // The chosen path is scanned on a background thread through the type-3 command.
        FileChooserDialog fileChooserDialog = new FileChooserDialog(this, filePath -> {
            sendServiceCommandWithTextAsync(filePath);
        });
        fileChooserDialog.show2();
    }

    public final void startUpdateAfterPermission() {
        // Starts a type-2 scan on a worker thread once storage access is available.
        requestStoragePermission(() -> sendCommandTypeTwoAsync());
    }

    public final void openIntroScreen() {
        Intent i = new Intent(this, IntroActivity.class);
        // Clearing the task keeps back navigation from returning to this screen before setup.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Starts the type-1 scan on a new thread, so the blocking service call stays off the UI
     * thread.
     */
    public final void sendCommandTypeOneAsync() {
        Thread task = new Thread(() -> sendCommandTypeOne());
        task.start();
    }

}
