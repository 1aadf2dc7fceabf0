/*
 * Decides at launch whether the app can go straight to MainActivity or must first collect storage
 * and phone-state permissions, usage access, the draw-over-other-apps permission and a first scan.
 * onCreate and onResume both run the same gate: hasRequiredPermissions checks silently, an
 * unfinished installation switches the layout to the first-scan screen, and otherwise the overlay
 * permission or the persisted skip flag in AppSettings decides between opening MainActivity and
 * showing the overlay dialog. The continue button requests permissions, and
 * onRequestPermissionsResult repeats the gate with the answers. openMainActivity ends every path
 * by marking installation finished and the overlay as skipped, so later launches pass straight
 * through.
 */
package tr.com.pelvedor.mobilesecurity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppSettings;

/**
 * Check all permissions not only all files access but also usage stats
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult matches it to
     * tell those answers from the overlay code 125.
     */
    public final int permissionRequestCode = 124;
    public Button continueButton;
    public Button firstScanButton;

    /**
     * Used by showUsageStatsPrompt to post the usage-access dialog onto the main thread instead of
     * showing it inside the current call.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AlertDialog dialog;
    /**
     * Blocks a second overlay dialog while one is open; set by promptOverlayOnce and cleared only
     * by the dialog's two button handlers.
     */
    public boolean overlayDialogShowing = false;
    /**
     * Set by the first scan button. Until then onResume keeps an unfinished installation on the
     * first-scan screen.
     */
    public boolean firstScanClicked = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final boolean isUsageStatsGranted() {
        return true;
    }

    /**
     * With firstCall false it only reports; with true it also opens the all-files settings page on
     * API 30+ or requests the missing runtime permissions under code 124. Example: API 28 with
     * neither permission held collects both, requests them and returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean checkPermissions(boolean firstCall) {
        List<String> permissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        // From API 30 only all-files access counts, so READ_PHONE_STATE (added only below 29) is
        // never pending here and the method returns before the runtime request.
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                return true;
            }
            if (firstCall) {
                openAllFilesAccessSettings();
            }
            return false;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permissions.isEmpty()) {
            if (firstCall)
                requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
            return false;
        } else return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_intro);

        AppSettings settings = AppSettings.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // checkPermissions runs with firstCall false here, so a missing permission prompts
            // nothing and only leaves the continue button for the user to press.
            if (hasRequiredPermissions()) {
                // A fresh install with everything granted stops at the first-scan screen; the
                // return skips wiring the continue button, which showScanButton hides anyway.
                if (!settings.isInstallationFinished()) {
                    showScanButton();
                    return;
                } else {
                    // if API level is equal or greater than 23
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(BaseApplication.getAppContext())
                                || AppSettings.getInstance().isSkipSystemAlert()) {
                            Log.d("System Alert", "Granted");
                            openMainActivity();
                        } else {
                            Log.d("System Alert", "Denied");
                            promptOverlay();
                        }
                    } else {
                        openMainActivity();
                    }
                }
            }
        } else {
            // Below Lollipop no permission is checked; a finished installation opens MainActivity
            // and still falls through to wire the buttons.
            if (settings.isInstallationFinished()) {
                openMainActivity();
            } else {
                showScanButton();
                return;
            }
        }

        if (continueButton == null)
            continueButton = findViewById(R.id.activity_intro_continue_button);
        continueButton.setOnClickListener(this::checkPermissionsOnContinue);

        if (firstScanButton == null)
            firstScanButton = findViewById(R.id.activity_intro_first_scan_button);
    }

    /**
     * Uses firstCall true, so a tap either sends the user to the all-files settings page or raises
     * the runtime permission prompt; the result only gets logged here, and the flow continues in
     * onRequestPermissionsResult or onResume.
     */
    private void checkPermissionsOnContinue(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("permissions", checkPermissions(true) ? "ok" : "no");
        }
    }

    public final void promptOverlay() {
        promptOverlayOnce(false);
    }

    /**
     * With p true the dialog uses the final message and adds a cancel button that skips the
     * overlay permission; the callers in onResume and for code 125 pass true, while promptOverlay
     * passes false.
     */
    public final void promptOverlayOnce(boolean p) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || overlayDialogShowing)
            return;
        overlayDialogShowing = true;
        showOverlayDialog(p);
    }


    public final boolean isSetupComplete() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isUsageStatsGranted()) {
                showUsageStatsPrompt();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Permission", "Permission callback called-------");

        switch (requestCode) {
            case permissionRequestCode: {

                // Both permissions start as granted, so one that was not part of this request,
                // such as READ_PHONE_STATE on API 29, does not block the check; only the answers
                // actually returned can overwrite them.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // An empty result means the request was interrupted, so nothing is decided and the
                // user can press continue again.
                if (grantResults.length <= 0) {
                    return;
                }

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? !isUsageStatsGranted() : false) {
                        // Permission Denied of usage state
                        showUsageStatsPrompt();
                        return;
                    } else if (AppSettings.getInstance().isInstallationFinished()) {
                        // if API level is equal or greater than 23
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(BaseApplication.getAppContext())
                                    || AppSettings.getInstance().isSkipSystemAlert()) {
                                Log.d("System Alert", "Granted");
                                openMainActivity();
                                return;

                            } else {
                                Log.d("System Alert", "Denied");
                                promptOverlay();
                                return;
                            }
                        } else {
                            openMainActivity();
                            return;
                        }
                    } else {
                        showScanButton();
                        return;
                    }
                } else {
                    // Permission Denied
                    Log.d("tag", "Some permissions are not granted ask again ");
                    //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        showPermissionDialog(getString(R.string.all_permissions_text), (dialog, which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        recheckPermissions(this, true);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        });
                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
            // 125 is the same request code that openOverlaySettings passes to
            // startActivityForResult; a still-missing overlay permission here gets the final
            // dialog with the skip option.
            case 125: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(BaseApplication.getAppContext())
                            || AppSettings.getInstance().isSkipSystemAlert()) {
                        Log.d("System Alert", "Granted");
                        openMainActivity();
                        return;
                    } else {
                        Log.d("System Alert", "Denied");
                        promptOverlayOnce(true);
                        return;
                    }
                } else {
                    openMainActivity();
                    return;
                }
            }
            default:
                return;
        }
    }

    public final void showPermissionDialog(String details, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(details)
                .setTitle(R.string.all_permissions_title)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Handles a click on the first scan button.
     *
     */
    private void onFirstScanClick(View view) {
        // Setting this first stops onResume from sending the user back to the first-scan screen
        // when they return from a settings page opened below.
        firstScanClicked = true;

        //Check if User app setup is completed or not.
        if (isSetupComplete()) {
            // when setup is completed
            AppSettings settings = AppSettings.getInstance();
            // if API level is equal or greater than 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(BaseApplication.getAppContext())
                        || settings.isSkipSystemAlert()) {
                    Log.d("System Alert", "Granted");
                    openMainActivity();
                } else {
                    Log.d("System Alert", "Denied");
                    promptOverlay();
                }
            } else
                openMainActivity();
        }
    }


    /**
     * Also runs after returning from a settings screen, so a permission granted there leads to
     * MainActivity from here, or to the first-scan screen while the installation is unfinished
     * and the first scan button was not tapped yet.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (hasRequiredPermissions()) {
            // onResume also runs right after onCreate, so on a fresh install this repeats the
            // first-scan screen until the button is tapped.
            if (!firstScanClicked && !AppSettings.getInstance().isInstallationFinished()) {
                showScanButton();
                return;
            }
            // if API level is equal or greater than 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(BaseApplication.getAppContext())
                        || AppSettings.getInstance().isSkipSystemAlert()) {
                    Log.d("System Alert", "Granted");
                    openMainActivity();
                } else {
                    Log.d("System Alert", "Denied");
                    // Uses the final dialog with a cancel button, so a user returning from overlay
                    // settings without granting it can still skip; the flag keeps repeated resumes
                    // from stacking dialogs.
                    promptOverlayOnce(true);
                }
            } else
                openMainActivity();
        }
    }

    /**
     * On API 23+ a failing storage or phone-state check returns false without a prompt; only when
     * those pass but usage access is missing is the usage-access dialog queued before returning
     * false.
     */
    public final boolean hasRequiredPermissions() {
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.M) {
            if (!checkPermissions(false))
                return false;
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? isUsageStatsGranted() : true)
                return true;
        } else if (sdkVersion < Build.VERSION_CODES.LOLLIPOP || isUsageStatsGranted())
            return true;
        showUsageStatsPrompt();
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public final void openAllFilesAccessSettings() {
        // The per-app page is tried first; if startActivity throws, the general all-files access
        // list is opened without a package URI.
        try {
            Uri uri = Uri.parse("package:tr.com.pelvedor.mobilesecurity");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * The views are looked up lazily because onCreate can call this before it assigns the button
     * fields; it also replaces the info texts with the scan wording and routes the scan button to
     * onFirstScanClick.
     */
    public final void showScanButton() {
        if (firstScanButton == null)
            firstScanButton = findViewById(R.id.activity_intro_first_scan_button);
        if (continueButton == null)
            continueButton = findViewById(R.id.activity_intro_continue_button);

        continueButton.setVisibility(View.GONE);
        firstScanButton.setVisibility(View.VISIBLE);

        TextView textView = findViewById(R.id.activity_intro_info_title_text);
        textView.setText(R.string.activity_intro_info_scan_title_text);

        textView = findViewById(R.id.activity_intro_info_description_text);
        textView.setText(R.string.activity_intro_info_scan_description_text);
        firstScanButton.setOnClickListener(this::onFirstScanClick);
    }


    /**
     * Keeps the dialog in the field so a second call while it is shown does nothing; it cannot be
     * cancelled, so the only way out is the settings button.
     */
    private void showUsageStatsDialog(String details) {
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(R.string.app_name);
        dialog.setMessage(details);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.go_to_settings), this::openUsageAccessSettings);
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void showOverlayDialog(boolean p) {

        // This local dialog hides the field, so showUsageStatsDialog's duplicate check does not
        // see it; overlayDialogShowing does that job instead.
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(p ? R.string.system_alert_dialog_final_message
                : R.string.system_alert_dialog_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.go_to_settings), this::openOverlaySettings);
        if (p)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), this::skipOverlayPermission);
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void showUsageStatsPrompt() {
        String details = getString(R.string.usage_stats_permission_text);
        // Checked here and again in showUsageStatsDialog, because two posts can be queued before
        // the first dialog is shown.
        if (dialog != null && dialog.isShowing())
            return;
        mainHandler.post(() -> showUsageStatsDialog(details));
    }

    private void openUsageAccessSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        dialog.dismiss();
    }

    private void openOverlaySettings(DialogInterface dialog, int which) {
        // Cleared before leaving so the dialog can appear again if the user comes back without
        // granting the permission.
        overlayDialogShowing = false;
        dialog.dismiss();
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), 125);
    }

    /**
     * Static route used by the permission dialog's OK button to run checkPermissions on the given
     * activity.
     */
    public static boolean recheckPermissions(IntroActivity activity, boolean b) {
        return activity.checkPermissions(b);
    }

    private void skipOverlayPermission(DialogInterface dialog, int which) {
        overlayDialogShowing = false;
        dialog.dismiss();
        openMainActivity();
    }


    public final void openMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so back from MainActivity does not
        // return to this screen.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Checks whether first Installation is finished or not.
        AppSettings settings = AppSettings.getInstance();
        // Persisting the skip flag makes every later overlay check pass, so the overlay dialog
        // does not come back after the first entry to MainActivity.
        settings.setSkipSystemAlert(true);


        if (!settings.isInstallationFinished()) {

            //If it is not then set that flag and save it.
            settings.setInstallationFinished(true); /* set installation finished
			 */
            // save settings and launch MainActivity
            settings.save();
        }
        settings.save();
        startActivity(mainActivityIntent);
    }
}
