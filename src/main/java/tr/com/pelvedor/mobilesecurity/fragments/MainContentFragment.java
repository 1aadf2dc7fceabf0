/*
 * Runs the app's home screen: protection status icons, a grid of feature tiles, a per-period scan
 * count, a slide-down panel of scan types, and database update checks. onViewCreated first sends
 * the user to setup or intro screens when setup state or permissions are lacking, then builds the
 * views and listeners; refreshProtectionState, on creation and on each resume, makes the icons
 * match ElvaLinSettings. An update check runs on its own thread through ElvaLinModule, and its
 * callbacks (onCheckUpdateResult, onUpdateProgressChanged, onDownloadFinished) move work to the
 * main thread and finish in onScanComplete. The flags updateInProgress, scanPending, menuOpen and
 * the static transitionActive are shared by these paths and decide whether a tap, back press or
 * update request is acted on. Permission request code 101 and 102 results come back through
 * onRequestPermissionsResult, and code 2084 through onActivityResult.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.elvalin.deepblack.ElvaLinModule;
import com.elvalin.deepblack.helpers.IUpdateProcess;
import com.elvalin.deepblack.models.DownloadUpdateDto;
import com.elvalin.deepblack.models.VersionDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;

import unnamed.BaseFragment;
import unnamed.BitmapBlurKt;
import unnamed.DrawableUtils;
import unnamed.FeatureAdapter;
import unnamed.FeatureItem;
import unnamed.FragmentMainContentBinding;
import app.core.NetworkUtil;
import app.model.ProtectionSettings;
import unnamed.OnFeatureClickListener;
import unnamed.PermissionAction;
import unnamed.ScanLog;
import unnamed.ScanManager;
import unnamed.SecurityDatabase;
import unnamed.TextUtils2;

/**
 * Acts both as the tile click listener given to FeatureAdapter and as the update handler
 * registered with ElvaLinModule, so onFeatureClick and the IUpdateProcess callbacks are entered
 * from those objects.
 */
public class MainContentFragment extends BaseFragment implements OnFeatureClickListener, IUpdateProcess {
    /**
     * Static so that the static collapseMenuPanel can clear its touch blocker. It is set in
     * onViewCreated and cleared in onDestroyView.
     */
    public static ScrollView scrollView;
    /**
     * Assigned only near the end of onViewCreated, so onResume does nothing else while it is null,
     * which is the case after onViewCreated returned early to the setup or intro screen.
     */
    public FeatureAdapter featureAdapter;
    /**
     * Set in onViewCreated before hasRequiredPermissions runs, because that check can reach
     * openAllFilesAccessSettings, which resolves intents with this manager.
     */
    public PackageManager packageManager;

    public FragmentMainContentBinding binding;

    /**
     * Assigned late in onViewCreated; requestPhoneStatePermission checks the permission against
     * it, so that method relies on onViewCreated having got this far.
     */
    public AppCompatActivity activity;
    /**
     * May be null; toggleProtection checks it before vibrating.
     */
    public Vibrator vibrator;

    /**
     * Position picked in the period spinner: 0 today, 1 this week, 2 this month, 3 this year. It
     * matches the cases of isSameCalendarPeriod and is passed to the statistics screen as
     * "selection".
     */
    public int selectedFilter;
    /**
     * True while the scan options panel is open. Each open or close flips it; a collapse that can
     * come while the panel is already closed sets it false instead. A wrong value makes the next
     * tap act the wrong way round.
     */
    public boolean menuOpen = false;
    /**
     * While true, runScanByMode stops the running scan instead of opening a scan screen, and
     * startUpdateCheck refuses to start; resetScanStatusText clears it.
     */
    public boolean scanPending = false;
    /**
     * Set by startUpdateCheck and startUpdateAnimation and cleared by onScanComplete and the
     * failure and detach paths. While true the scan button shows a toast, startUpdateCheck returns
     * at once, and onResume skips refreshProtectionState so the update's status text is kept.
     */
    public boolean updateInProgress = false;
    /**
     * Makes startUpdateAnimation load the progress animation once per update even though progress
     * reports come repeatedly; onScanComplete, onDestroyView and the moved or in-progress download
     * result reset it.
     */
    public boolean animationStarted = false;
    /**
     * True from the moment onCreateAnimation hands out an enter animation until that animation
     * ends; checkPendingPermissionRequest waits while it is set.
     */
    public boolean exitAnimating = false;
    /**
     * Set once the screen is fully set up in onViewCreated and consumed by the first
     * checkPendingPermissionRequest call that finds the fragment ready, from either view.post or
     * the end of the enter animation.
     */
    public boolean permissionCheckPending = false;
    /**
     * Holds whichever drawable is currently in animationView; each stage loads a new one.
     * onScanComplete and onDestroyView clear its callbacks to stop the restart loop that
     * playAnimatedIcon installs.
     */
    public AnimatedVectorDrawable animatedIcon;
    // False while the scan options panel is open or an update check is starting
    public static boolean transitionActive;
    /**
     * At most one status dialog is kept; showStatusDialog reuses a showing one, and its dismiss
     * listener, onStop and onDestroyView set this back to null.
     */
    public AlertDialog statusDialog;
    /**
     * Text shown in statusDialog, compared so an identical message does not reset the dialog.
     */
    public String lastDialogMessage;
    /**
     * Stored while storage request 101 is outstanding; onRequestPermissionsResult runs it and
     * clears it only when the grant arrives.
     */
    public PermissionAction pendingPermissionAction;
    /**
     * Passed from the three scan option buttons to onMenuItemClicked; runScanByMode compares them
     * with typeZero, typeOne and typeOne + 1, which carry the same values 0, 1 and 2.
     */
    public final int modeNone = 0, modeOne = 1, modeTwo = 2;
    /**
     * Also selects the animation in showScanResultIcon: 0 is scan progress, 1 is the update check,
     * which also keeps statusText visible.
     */
    public final int typeZero = 0, typeOne = 1;

    /**
     * A single thread, so the count queries from updateFilteredCount run one after another and
     * their results are posted in order; shut down in onDestroy, after which no new count may be
     * queued.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Every delayed UI step is posted through this handler, so onDestroyView can cancel them all
     * with one removeCallbacksAndMessages call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Wraps the bitmap with the fragment's resources so it is scaled for the screen density;
     * returns null for a null bitmap or if building the drawable throws, for example when
     * getResources is called on a fragment no longer attached.
     */
    public Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            return new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the view as it is now into an ARGB_8888 bitmap of its current size. Returns null for a
     * null view, for a view not yet laid out (width or height zero), or when drawing throws any
     * exception.
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;

        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }

            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs when the scan options panel opens. Clearing transitionActive makes status-icon taps and
     * the back button close the panel instead of acting. collapseMenuPanel later clears the
     * foregrounds of these same four views.
     */
    public final void applyBlurredBackgrounds() {
        transitionActive = false;

        applyBlurBackground(binding.topPanel);
        applyBlurBackground(binding.content.scanPanel);
        applyBlurBackground(binding.content.featureList);
        applyBlurBackground(binding.content.summaryPanel);
    }

    /**
     * A null drawable leaves the view's current foreground in place, so a failed blur does not
     * remove an earlier one.
     */
    public static void setForegroundIfNotNull(View view, Drawable drawable) {
        if (drawable != null) {
            view.setForeground(drawable);
        }
    }

    /**
     * Takes a snapshot of the view, blurs it and lays it over the same view as its foreground, so
     * the view looks blurred while the options panel is open; a view not yet laid out gives a null
     * snapshot and is left unchanged.
     */
    public final void applyBlurBackground(View view) {
        runSafely(() -> {
            Bitmap bitmap = captureViewBitmap(view);
            if (bitmap == null) return;

            Drawable blurred = bitmapToDrawable(BitmapBlurKt.createBlurredBitmap(bitmap));
            setForegroundIfNotNull(view, blurred);
        });
    }

    /**
     * isReadyForScan returns true, so the result is that of hasStoragePermissions, including its
     * side effect of opening the all-files settings on Android 11 and later.
     */
    public final boolean hasRequiredPermissions() {
        boolean hasStorage = hasStoragePermissions();
        if (!hasStorage) {
            return false;
        }

        return isReadyForScan();
    }

    /**
     * Notifications need a runtime grant only from Android 13; the request uses code 2099, and
     * onRequestPermissionsResult has no branch for that code.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    requireActivity(),
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    2099
            );
        }
    }

    /**
     * While the app cannot draw overlays, explains why and then opens the system overlay screen
     * for this package with code 2084. onActivityResult calls this again if the grant is still
     * absent, so the dialog keeps coming back until the user presses cancel.
     */
    public final void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(requireContext())) {
            showConfirmDialog(getString(R.string.overlay_permission_message),
                    (dialog, which) -> {
                        // The same listener serves both buttons, so only the OK button continues.
                        if (which != DialogInterface.BUTTON_POSITIVE) return;
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + requireContext().getPackageName())
                        );
                        startActivityForResult(intent, 2084);
                    });
        }
    }

    /**
     * Only checks; nothing is requested here, the list just gathers what is lacking. From Android
     * 11 the answer is all-files access alone, and when that is absent the settings screen is
     * opened as a side effect. Below Android 11 WRITE_EXTERNAL_STORAGE is needed, and below
     * Android 10 READ_PHONE_STATE as well, so on Android 9 with storage granted but phone state
     * denied the result is false.
     */
    public final boolean hasStoragePermissions() {
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                openAllFilesAccessSettings();
                return false;
            }
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.isEmpty();
    }

    /**
     * Runs the action at once when access exists. From Android 11 without all-files access it
     * opens the settings screen and does not keep the action, so it is not run when the user
     * returns. Below Android 11 the action is stored and WRITE_EXTERNAL_STORAGE is requested with
     * code 101.
     */
    public final void runWithStoragePermission(PermissionAction action) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                action.invoke();
            } else {
                openAllFilesAccessSettings();
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            action.invoke();
        } else {
            pendingPermissionAction = action;
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101
            );
        }
    }

    /**
     * If the permission is already granted the device id is read at once; otherwise
     * READ_PHONE_STATE is asked for with code 102, after a rationale dialog when the system says
     * one is due. The request is made in the dismiss listener, so it follows however the dialog is
     * closed.
     */
    public final void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
                dialog.setTitle(R.string.attention_title);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.setMessage(R.string.phone_state_rationale);
                dialog.setOnDismissListener(dialog1 -> {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
                });
                dialog.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
            }
        } else {
            fetchDeviceId();
        }
    }

    /**
     * Flips menuOpen back to closed before acting, starts the chosen scan mode, then collapses the
     * panel. marginTop is the measured height of the options panel, used as the start offset of
     * the collapse animation.
     */
    public final void onMenuItemClicked(int menuItem, int marginTop) {
        menuOpen = !menuOpen;
        runScanByMode(menuItem);
        runSafely(() -> collapseMenuPanel(binding.content.scanPanel, binding.content.scanOptionsPanel, binding.topPanel,
                binding.content.summaryPanel, binding.content.featureList, marginTop));
    }

    /**
     * Static so the back callback and touch listeners can call it. It resets the scan panel's top
     * margin, hides the options, removes the four blur foregrounds and stops the static scrollView
     * from swallowing touches. It sets transitionActive but leaves menuOpen alone, so each caller
     * updates that flag itself. The last view parameters receive the summary panel and the feature
     * list.
     */
    public static void collapseMenuPanel(View panelToHide, View childPanel, View background, View etProductNumber, View rvButtons, int marginTop) {
        transitionActive = true;
        setTopMargin(panelToHide, 0);
        childPanel.setVisibility(View.GONE);
        clearForeground(background);
        clearForeground(etProductNumber);
        clearForeground(panelToHide);
        clearForeground(rvButtons);

        // The animation has zero duration, so the margin reset above decides where the panel ends
        // up.
        Animation animation = new TranslateAnimation(0, 0, marginTop, panelToHide.getHeight());
        animation.setDuration(0);
        panelToHide.startAnimation(animation);
        scrollView.setOnTouchListener(null);
    }

    /**
     * Expects MarginLayoutParams and replaces all four margins, so left, right and bottom margins
     * become 0; requestLayout applies the change.
     */
    public static void setTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(0, margin, 0, 0);
        view.requestLayout();
    }

    public static void clearForeground(View view) {
        view.setForeground(null);
    }

    /**
     * Tries three screens in turn: the all-files access page for this package, then the app
     * details page, then the general all-files access list. When the first does not resolve, the
     * thrown ActivityNotFoundException moves control into the catch block, as any other exception
     * from the first attempt would. packageManager must already be set.
     */
    public final void openAllFilesAccessSettings() {
        try {
            Uri uri = Uri.parse("package:" + "tr.com.pelvedor.mobilesecurity");

            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
                return;
            }
            throw new ActivityNotFoundException();

        } catch (Exception fallbackToAppInfo) {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null)
            );
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
                return;
            }

            // This last screen is started without checking that it resolves.
            startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
    }

    /**
     * Used when an update check has nothing further to do: 2 seconds after the outer post runs,
     * the completion animation starts looping, and at 3 seconds onScanComplete ends the update.
     * Each step checks the view again because it may have been destroyed meanwhile; onDestroyView
     * also removes the pending steps.
     */
    public final void scheduleAnimatedIconCycle() {
        if (!isViewAttached()) return;

        mainHandler.post(() -> {
            if (!isViewAttached()) return;

            mainHandler.postDelayed(() -> {
                if (isViewAttached()) {
                    animatedIcon = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.anim_update_complete);
                    if (animatedIcon != null) playAnimatedIcon(animatedIcon);
                }
            }, 2000);

            mainHandler.postDelayed(() -> {
                if (!isViewAttached()) return;
                onScanComplete();
            }, 3000);
        });
    }

    /**
     * Called for every progress report. The flag and status text are set each time, but the
     * progress animation is loaded only on the first report of an update, 1100 ms later.
     */
    public final void startUpdateAnimation() {
        if (!isViewAttached()) return;

        updateInProgress = true;
        binding.content.statusText.setText(R.string.status_updating);

        if (!animationStarted) {
            animationStarted = true;
            mainHandler.postDelayed(() -> {
                if (isViewAttached()) {
                    animatedIcon = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.anim_update_progress);
                    if (animatedIcon != null) playAnimatedIcon(animatedIcon);
                }
            }, 1100);
        }
    }

    /**
     * Final step of an update. The flags are cleared at once on the calling thread; the view work
     * runs on the main thread, stopping the looping icon, hiding the animation views, re-enabling
     * taps and redrawing the status.
     */
    public final void onScanComplete() {
        updateInProgress = false;
        animationStarted = false;

        mainHandler.post(() -> {
            if (!isViewAttached()) return;

            if (animatedIcon != null) animatedIcon.clearAnimationCallbacks();
            if (featureAdapter != null) featureAdapter.notifyDataSetChanged();

            binding.content.animationView.setVisibility(View.INVISIBLE);
            binding.content.progressView.setVisibility(View.INVISIBLE);
            transitionActive = true;

            updateStatusViews();
            ScanManager.getInstance().refreshDatabaseInfo();

            ElvaLinSettings settings = ElvaLinSettings.getInstance();
            // Goes on to the scan screen, with scanType 1 as the quick option uses, only when
            // isFirstUpdate() is true and isFirstScan() is false, the state in which
            // updateLastScanText reports no scan yet.
            if (!settings.isFirstUpdate() || settings.isFirstScan()) return;

            Bundle bundle = new Bundle();
            bundle.putInt("scanType", 1);
            navigate(R.id.scanFragment, bundle, navOptions());
        });
    }

    /**
     * Reads every scan log on the background thread, skips logs whose scan type is 4, and counts
     * those in the period chosen by selectedFilter, read when the task runs. The AtomicInteger
     * only gives the lambda a mutable counter. Several quick spinner changes each queue a count;
     * the last one posted wins because the single thread keeps them in order.
     */
    public final void updateFilteredCount() {
        backgroundExecutor.execute(() -> {
            List<ScanLog> logs = SecurityDatabase.getInstance().getScanLogTable().getAll();
            AtomicInteger count = new AtomicInteger(0);

            for (ScanLog log : logs) {
                if (log.getScanType() == 4) continue;
                if (isSameCalendarPeriod(log.getCreationTime(), selectedFilter)) {
                    count.incrementAndGet();
                }
            }

            mainHandler.post(() -> {
                if (!isViewAttached()) return;
                binding.content.scanCountText.setText(String.valueOf(count.get()));
            });
        });
    }

    /**
     * Compares the date with the current time using the default calendar. Period 0 needs the same
     * day of the year, 1 the same week number, 2 the same month, 3 only the same year, each
     * together with the same year; any other value gives false. Example: with today on 5 March, a
     * log from 1 March is false for 0 and true for 2 and 3.
     */
    public static boolean isSameCalendarPeriod(Date actualDate, int periodType) {
        Calendar now = Calendar.getInstance();
        int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
        int nowWeekOfYear = now.get(Calendar.WEEK_OF_YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowYear = now.get(Calendar.YEAR);

        Calendar other = Calendar.getInstance();
        other.setTime(actualDate);
        int otherDayOfYear = other.get(Calendar.DAY_OF_YEAR);
        int otherWeekOfYear = other.get(Calendar.WEEK_OF_YEAR);
        int otherMonth = other.get(Calendar.MONTH);
        int otherYear = other.get(Calendar.YEAR);

        switch (periodType) {
            case 0:
                return nowDayOfYear == otherDayOfYear && nowYear == otherYear;

            case 1:
                return nowWeekOfYear == otherWeekOfYear && nowYear == otherYear;

            case 2:
                return nowMonth == otherMonth && nowYear == otherYear;

            case 3:
                return nowYear == otherYear;

            default:
                return false;
        }
    }

    /**
     * Acts only when no id is stored: below Android 10 the phone-state permission route is taken,
     * from Android 10 the id is read directly.
     */
    public final void ensurePhoneStatePermission() {
        if (TextUtils2.isEmpty(ElvaLinSettings.getInstance().getImei())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPhoneStatePermission();
            } else fetchDeviceId();
        }
    }

    /**
     * Handles a request, carried in the activity intent, to offer turning on a feature. The extras
     * are removed before the dialog so the same intent does not bring it back when the view is
     * created again; only the "payment_protection" type leads to a dialog, other types are just
     * removed.
     */
    public final void handleFeatureIntent() {
        Intent intent = requireActivity().getIntent();
        if (intent == null) return;

        if (intent.getBooleanExtra("showEnableFeatureDialog", false)) {
            String featureType = intent.getStringExtra("featureType");

            intent.removeExtra("showEnableFeatureDialog");
            intent.removeExtra("featureType");

            if ("payment_protection".equals(featureType)) {
                showConfirmAction(R.string.payment_protection, () -> {
                    ElvaLinSettings.getInstance().setPaymentProtection(true);
                    ElvaLinSettings.getInstance().saveAll();
                    checkPaymentFeature();
                });
            }
        }
    }

    /**
     * binding is nulled in onDestroyView, so this check stops posted or delayed callbacks from
     * touching views that no longer exist.
     */
    public final boolean isViewAttached() {
        return isAdded() && getActivity() != null && binding != null;
    }

    public final boolean isReadyForScan() {
        return true;
    }

    /**
     * Chooses one of three states. Without an active licence, real-time, payment and call-filter
     * protection are switched off and saved, inactive icons are shown, and an update check starts
     * if the first update has not happened. With a licence but real-time protection off, the off
     * icons are shown. Otherwise the on icons are shown and storage access and the engine are
     * ensured.
     */
    public final void refreshProtectionState() {
        if (!isViewAttached()) return;

        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        updateLastScanText(settings);

        if (!settings.isLicenseActive()) {
            settings.setRealTimeProtection(false);
            settings.setPaymentProtection(false);
            settings.setCallFilter(false);
            settings.saveAll();

            binding.content.statusIcon.setImageResource(R.drawable.ic_status_inactive);
            binding.content.shieldIcon.setImageResource(R.drawable.ic_shield_inactive);
            binding.content.statusText.setText(settings.isFirstUpdate() ? R.string.status_not_protected : R.string.status_protection_off);

            if (!settings.isFirstUpdate()) {
                startUpdateCheck();
            }
        } else if (!settings.isRealTimeProtection()) {
            binding.content.statusIcon.setImageResource(R.drawable.ic_status_off);
            binding.content.shieldIcon.setImageResource(R.drawable.ic_shield_off);
            binding.content.statusText.setText(R.string.status_protection_off);
        } else {
            binding.content.statusIcon.setImageResource(R.drawable.ic_status_on);
            binding.content.shieldIcon.setImageResource(R.drawable.ic_shield_on);
            binding.content.statusText.setText(R.string.status_protected);
            ensureStorageAccess();
        }
        if (featureAdapter != null) featureAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the same icon choice as refreshProtectionState without changing settings or starting
     * anything, and shows again the status text, top panel and shield that showScanResultIcon
     * hides; it also lets taps act again.
     */
    public final void updateStatusViews() {
        if (!isViewAttached()) return;

        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        transitionActive = true;

        binding.content.statusText.setVisibility(View.VISIBLE);
        binding.topPanel.setVisibility(View.VISIBLE);
        binding.content.shieldIcon.setVisibility(View.VISIBLE);

        if (!settings.isLicenseActive()) {
            binding.content.statusIcon.setImageResource(R.drawable.ic_status_inactive);
            binding.content.shieldIcon.setImageResource(R.drawable.ic_shield_inactive);
            binding.content.statusText.setText(settings.isFirstUpdate() ? R.string.status_not_protected : R.string.status_protection_off);
        } else {
            binding.content.statusIcon.setImageResource(settings.isRealTimeProtection() ? R.drawable.ic_status_on : R.drawable.ic_status_off);
            binding.content.shieldIcon.setImageResource(settings.isRealTimeProtection() ? R.drawable.ic_shield_on : R.drawable.ic_shield_off);
            binding.content.statusText.setText(settings.isRealTimeProtection() ? R.string.status_protected : R.string.status_protection_off);
        }

        fadeInView(binding.content.statusIcon);
        fadeInView(binding.content.shieldIcon);
    }

    /**
     * Shared by the shield and status icon taps. While the options panel is open or an update
     * check is starting, a tap only closes the panel. Otherwise, with protection off it calls
     * onFeatureClick(1), which switches protection on; with protection on it calls
     * onFeatureClick(0), which starts an update check rather than switching it off.
     */
    public final void toggleProtection() {
        if (transitionActive) {
            if (!ElvaLinSettings.getInstance().isRealTimeProtection()) {
                onFeatureClick(1);
            } else {
                onFeatureClick(0);
            }

            // The predefined tick effect exists from Android 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vibrator != null) {
                VibrationEffect effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
                vibrator.vibrate(effect);
            }
        } else {
            // The height comes from the measure(0, 0) done in onViewCreated.
            collapseMenuPanel(
                    binding.content.scanPanel,
                    binding.content.scanOptionsPanel,
                    binding.topPanel,
                    binding.content.summaryPanel,
                    binding.content.featureList,
                    binding.content.scanOptionsPanel.getMeasuredHeight()
            );

            transitionActive = true;
            menuOpen = false;
        }
    }

    /**
     * Goes to the call filter screen only when its permission fragment reports every permission
     * granted, and to the permission screen otherwise.
     */
    public final void checkCallFilterFeature() {
        if (CallFilterPermissionFragment.hasAllPermissions(requireContext())) {
            navigate(R.id.callFilterFragment);
        } else {
            navigate(R.id.callFilterPermissionFragment);
        }
    }

    /**
     * Permissions come first; with them granted, the setup screen is shown until its information
     * has been accepted, and then the protection screen.
     */
    public final void checkPaymentFeature() {

        if (!PaymentPermissionFragment.hasAllPermissions(requireContext())) {
            navigate(R.id.paymentPermissionFragment);
        } else {
            ElvaLinSettings settings = ElvaLinSettings.getInstance();
            if (!settings.isPaymentProtectionInfoAccepted()) {
                navigate(R.id.paymentSetupFragment);
            } else {
                navigate(R.id.paymentProtectionFragment);
            }
        }
    }

    /**
     * Loops the animation by restarting it from its end callback while the view exists. Each call
     * registers another callback on the drawable given, so callers pass a freshly loaded drawable;
     * clearAnimationCallbacks in onScanComplete and onDestroyView stops the loop.
     */
    public final void playAnimatedIcon(AnimatedVectorDrawable drawable) {
        if (!isViewAttached() || drawable == null) return;

        binding.content.animationView.setImageDrawable(drawable);
        drawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable d) {
                super.onAnimationEnd(d);
                if (isViewAttached()) drawable.start();
            }
        });
        drawable.start();
    }

    /**
     * Splits the time since the last scan into days, hours, minutes and seconds and picks the
     * coarsest fitting text. Example: 93,784,000 ms gives 1 day (86,400,000), 2 hours (7,200,000),
     * 3 minutes (180,000) and 4 seconds, so the days text is shown with 1, 2 and 3.
     */
    public void updateLastScanText(ElvaLinSettings settings) {
        if (!isViewAttached()) return;

        // Reports that no scan exists when isFirstScan() is false or no positive last scan time is
        // stored.
        if (!settings.isFirstScan() || settings.getLastScanTime() <= 0) {
            binding.content.lastScanText.setText(getString(R.string.last_scan_never));
            return;
        }

        Date now = new Date();
        long duration = now.getTime() - settings.getLastScanTime();
        long days = duration / 86400000;
        long hours = (duration % 86400000) / 3600000;
        long minutes = ((duration % 86400000) % 3600000) / 60000;
        long seconds = (((duration % 86400000) % 3600000) % 60000) / 1000;

        if (hours == 0 && days == 0 && minutes == 0) {
            binding.content.lastScanText.setText(getResources().getString(R.string.last_scan_seconds_ago, seconds));
        } else if (hours == 0 && days == 0) {
            binding.content.lastScanText.setText(getResources().getString(R.string.last_scan_minutes_ago, minutes));
        } else if (days == 0) {
            binding.content.lastScanText.setText(getResources().getString(R.string.last_scan_hours_ago, hours, minutes, seconds));
        } else {
            binding.content.lastScanText.setText(getResources().getString(
                    R.string.last_scan_days_ago, days, hours, minutes));
        }
    }

    /**
     * The notification prompt needs three things at once: a pending check, no enter animation
     * running, and canShowPermissionPrompt agreeing. The flag is cleared before the request so the
     * prompt is asked at most once per view.
     */
    public final void checkPendingPermissionRequest() {
        if (permissionCheckPending && !exitAnimating && canShowPermissionPrompt()) {
            permissionCheckPending = false;
            requestNotificationPermission();
        }
    }

    /**
     * Handles the values 0 to 7; toggleProtection also calls it with 0 and 1. Values outside that
     * range do nothing.
     */
    @Override
    public void onFeatureClick(int typeNumber) {
        switch (typeNumber) {
            case 0:
                // While the options panel is open or an update check is starting, value 0 is
                // ignored.
                if (transitionActive) {
                    startUpdateCheck();
                }
                break;
            case 1:
                if (!transitionActive) return;

                // Switching real-time protection needs a licence; without one the licence screen
                // opens instead. Switching it on also runs ensureStorageAccess, which can open a
                // settings screen or a permission request.
                if (ElvaLinSettings.getInstance().isLicenseActive()) {
                    if (!ElvaLinSettings.getInstance().isRealTimeProtection()) {
                        ElvaLinSettings.getInstance().setRealTimeProtection(true);
                        ElvaLinSettings.getInstance().saveAll();
                        ensureStorageAccess();
                        featureAdapter.notifyDataSetChanged();

                        binding.content.statusIcon.setImageResource(R.drawable.ic_status_on);
                        binding.content.shieldIcon.setImageResource(R.drawable.ic_shield_on);
                        binding.content.statusText.setText(R.string.status_protected);
                    } else {
                        ElvaLinSettings.getInstance().setRealTimeProtection(false);
                        ElvaLinSettings.getInstance().saveAll();
                        featureAdapter.notifyDataSetChanged();

                        binding.content.statusIcon.setImageResource(R.drawable.ic_status_off);
                        binding.content.shieldIcon.setImageResource(R.drawable.ic_shield_off);
                        binding.content.statusText.setText(R.string.status_protection_off);
                    }

                    fadeInView(binding.content.shieldIcon);
                    fadeInView(binding.content.statusIcon);
                } else {
                    navigate(R.id.licenseFragment);
                }
                break;
            case 2:
                // A dialog is shown only while the feature is off; the setting is saved as enabled
                // before checkPaymentFeature picks the screen.
                if (ElvaLinSettings.getInstance().isLicenseActive()) {
                    if (!ElvaLinSettings.getInstance().isPaymentProtection()) {
                        showConfirmAction(R.string.payment_protection, () -> {
                            ElvaLinSettings.getInstance().setPaymentProtection(true);
                            ElvaLinSettings.getInstance().saveAll();
                            checkPaymentFeature();
                        });
                    } else {
                        checkPaymentFeature();
                    }
                } else {
                    navigate(R.id.licenseFragment);
                }
                break;
            case 3:
                // Same pattern as payment protection: confirm only when off, save, then route
                // through checkCallFilterFeature.
                if (ElvaLinSettings.getInstance().isLicenseActive()) {
                    if (!ElvaLinSettings.getInstance().isCallFilter()) {
                        showConfirmAction(R.string.call_filter, () -> {
                            ElvaLinSettings.getInstance().setCallFilter(true);
                            ElvaLinSettings.getInstance().saveAll();
                            checkCallFilterFeature();
                        });
                    } else checkCallFilterFeature();
                } else {
                    navigate(R.id.licenseFragment);
                }
                break;
            case 4:
                navigate(R.id.featureItemFiveFragment);
                break;
            case 5:
                navigate(R.id.featureItemSixFragment);
                break;
            case 6:
                navigate(R.id.featureItemSevenFragment);
                break;
            case 7:
                // Opens statistics for the chosen period when a licence is active, otherwise the
                // licence screen.
                if (ElvaLinSettings.getInstance().isLicenseActive()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("selection", selectedFilter);
                    navigate(R.id.statisticsFragment, bundle, navOptions());
                } else {
                    navigate(R.id.licenseFragment);
                }
                break;
        }
    }

    /**
     * The flag is cleared before the attachment check, so it is reset even when no view exists.
     */
    public final void resetScanStatusText() {
        scanPending = false;
        if (!isViewAttached()) return;
        binding.content.scanStatusText.setText(getResources().getString(R.string.scan_status_idle));
    }

    /**
     * Hides the five indicators and the animation view; showScanResultIcon shows the animation
     * view again right after calling this.
     */
    public final void hideStatusIcons() {
        if (!isViewAttached()) return;
        binding.content.indicatorOne.setVisibility(View.INVISIBLE);
        binding.content.indicatorTwo.setVisibility(View.INVISIBLE);
        binding.content.indicatorThree.setVisibility(View.INVISIBLE);
        binding.content.indicatorFour.setVisibility(View.INVISIBLE);
        binding.content.indicatorFive.setVisibility(View.INVISIBLE);
        binding.content.animationView.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when an id is stored. From Android 10 it reads ANDROID_ID; below that it asks
     * TelephonyManager, which needs READ_PHONE_STATE, so the phone-state permission path reaches
     * here only after the grant. The value, null when none could be read, is handed to
     * setHashedImei and saved.
     */
    public final void fetchDeviceId() {
        if (TextUtils2.isEmpty(ElvaLinSettings.getInstance().getImei())) {
            String deviceId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.Secure.getString(
                        requireContext().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID
                );
            } else {
                TelephonyManager tm = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) deviceId = tm.getDeviceId();
            }

            ElvaLinSettings.getInstance().setHashedImei(deviceId);
            ElvaLinSettings.getInstance().saveAll();
        }
    }

    /**
     * Both buttons get the same listener, so the listener must check which button was pressed.
     */
    public final void showConfirmDialog(String message, DialogInterface.OnClickListener dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(message)
                .setTitle(R.string.permission_required_title)
                .setPositiveButton(android.R.string.ok, dialog)
                .setNegativeButton(android.R.string.cancel, dialog);
        builder.create().show();
    }

    /**
     * Fills the feature name into a fixed message. After onOk runs, the tiles are redrawn so their
     * switches show the new setting; featureAdapter must already exist.
     */
    public final void showConfirmAction(int message, Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.attention_title));
        builder.setMessage(getString(R.string.enable_feature_message, getString(message)));

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (onOk != null) onOk.run();
            featureAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * May be called from the update callbacks, so the lifecycle checks run once before posting and
     * again on the UI thread, where the state may have changed. A showing dialog only gets its
     * text replaced when the message differs, so repeated failures do not stack dialogs.
     */
    public final void showStatusDialog(String message) {
        if (!isAdded() || getActivity() == null || requireActivity().isFinishing()) return;

        requireActivity().runOnUiThread(() -> {
            if (!isAdded() || getActivity() == null || requireActivity().isFinishing()) return;

            if (statusDialog != null && statusDialog.isShowing()) {
                if (message != null && !message.equals(lastDialogMessage)) {
                    statusDialog.setMessage(message);
                    lastDialogMessage = message;
                }
                return;
            }

            lastDialogMessage = message;
            statusDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.attention_title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(dialog -> {
                        statusDialog = null;
                        lastDialogMessage = null;
                    })
                    .create();

            statusDialog.show();
        });
    }

    /**
     * Posted to the main thread. It switches the screen into checking mode, hiding the top panel
     * and shield, scrolling to the top and showing the checking icon, then starts the animation
     * once without looping. An unknown type returns after the views are hidden, leaving them
     * hidden until updateStatusViews runs.
     */
    public final void showScanResultIcon(int type) {
        mainHandler.post(() -> {
            if (!isViewAttached()) return;

            ElvaLinSettings settings = ElvaLinSettings.getInstance();

            if (!settings.showsStatusIcons()) hideStatusIcons();
            binding.content.scrollView.scrollTo(0, 0);

            binding.content.animationView.setVisibility(View.VISIBLE);
            binding.content.statusText.setVisibility(type == typeOne ? View.VISIBLE : View.INVISIBLE);
            binding.topPanel.setVisibility(View.INVISIBLE);
            binding.content.shieldIcon.setVisibility(View.INVISIBLE);
            binding.content.statusIcon.setImageResource(R.drawable.ic_status_checking);
            fadeInView(binding.content.statusIcon);

            switch (type) {
                case typeZero:
                    animatedIcon = (AnimatedVectorDrawable) ContextCompat.getDrawable(
                            requireContext(), R.drawable.anim_scan_progress);
                    break;
                case typeOne:
                    animatedIcon = (AnimatedVectorDrawable) ContextCompat.getDrawable(
                            requireContext(), R.drawable.anim_update_check);
                    break;
                default:
                    return;
            }

            if (animatedIcon != null) {
                binding.content.animationView.setImageDrawable(animatedIcon);
                animatedIcon.start();
            }
        });
    }

    /**
     * Once storage access is in place, creates the engine if none exists and then makes sure a
     * device id is stored.
     */
    public final void ensureStorageAccess() {
        runWithStoragePermission(() -> {
            if (BaseApplication.getInstance().getEngine() == null) {
                BaseApplication.getInstance().initEngine();
            }

            ensurePhoneStatePermission();
        });
    }

    /**
     * Keeps bringing back the overlay request while the grant from request 2084 is still absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2084 && !Settings.canDrawOverlays(requireContext())) {
            requestOverlayPermission();
        }
    }

    /**
     * UI work goes through runOnUiThread so this callback can come from any thread. A fragment
     * that is gone only clears updateInProgress.
     */
    @Override
    public void onCheckUpdateResult(VersionDto obj) {
        if (!isAdded() || getActivity() == null || requireActivity().isFinishing()) {
            updateInProgress = false;
            return;
        }

        // A null result is a failed check: the flag is cleared, a dialog is shown and the normal
        // status views come back.
        if (obj == null) {
            updateInProgress = false;
            showStatusDialog(getString(R.string.update_check_failed));
            requireActivity().runOnUiThread(() -> updateStatusViews());
            return;
        }

        final long databaseVersion = obj.getDatabaseVersion();

        requireActivity().runOnUiThread(() -> {
            if (!isViewAttached() || requireActivity().isFinishing()) return;

            binding.content.statusText.setText(R.string.status_update_checked);
            showScanResultIcon(typeOne);

            // A positive database version returns here with updateInProgress still true; in this
            // class it is cleared later by onScanComplete or the download callbacks.
            if (databaseVersion > 0) return;

            ElvaLinSettings settings = ElvaLinSettings.getInstance();

            // A version of zero or below marks the first update as done, saved only when it
            // changes, and then runs the completion sequence.
            if (!settings.isFirstUpdate()) {
                settings.setFirstUpdate(true);
                settings.saveAll();
            }

            scheduleAnimatedIconCycle();
        });
    }

    /**
     * Only an entering transition with an animation resource is intercepted; exitAnimating is set
     * until that animation ends, and then the pending notification prompt is tried again. Without
     * an animation the prompt relies on the view.post in onViewCreated.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        if (enter && nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(requireContext(), nextAnim);
            exitAnimating = true;

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    exitAnimating = false;
                    checkPendingPermissionRequest();
                }
            });
            return animation;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view access in this class goes through this binding until onDestroyView nulls it.
        binding = FragmentMainContentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Removes every runnable posted on mainHandler, so delayed animation steps and onScanComplete
     * cannot run against a destroyed view. transitionActive is static and outlives this view, so
     * it is set back to its idle value for the next one.
     */
    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null);
        animationStarted = false;
        exitAnimating = false;
        permissionCheckPending = false;

        if (animatedIcon != null) animatedIcon.clearAnimationCallbacks();

        transitionActive = true;

        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
            statusDialog = null;
            lastDialogMessage = null;
        }

        // The static reference is cleared only if it still points at this view's scroll view, so
        // one set by another view is kept.
        if (scrollView == binding.content.scrollView) scrollView = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The executor belongs to the fragment rather than its view, so it is shut down only here;
        // counts already queued still finish, and their posts check isViewAttached.
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * A null result is treated as an ordinary completion. A moved or still-running download
     * restores the status views without the completion animation. A successful update marks the
     * first update done.
     */
    @Override
    public void onDownloadFinished(DownloadUpdateDto obj) {
        if (obj != null) {
            if (obj.isMoveAnother || obj.isInProgress) {
                mainHandler.post(() -> {
                    updateInProgress = false;
                    animationStarted = false;

                    updateStatusViews();
                });
                return;
            }

            if (obj.IsUpdateSucceeded) {
                ElvaLinSettings settings = ElvaLinSettings.getInstance();
                if (!settings.isFirstUpdate()) {
                    settings.setFirstUpdate(true);
                }
                // Settings are saved even when the flag was already set.
                settings.saveAll();
            }
        }

        // Starts the completion animation 3.1 seconds and onScanComplete 5.5 seconds after this
        // post runs.
        mainHandler.post(() -> {
            if (!isViewAttached()) return;

            mainHandler.postDelayed(() -> {
                if (isViewAttached()) {
                    animatedIcon = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.anim_update_complete);

                    if (animatedIcon != null) playAnimatedIcon(animatedIcon);
                }
            }, 3100);

            mainHandler.postDelayed(() -> {
                if (!isViewAttached()) return;
                onScanComplete();
            }, 5500);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An empty result array, as when the request is cancelled, counts as a denial. Granted storage
     * (101) runs the stored action; denied storage still goes on to the device-id step. Granted
     * phone state (102) reads the id; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingPermissionAction != null) {
                    pendingPermissionAction.invoke();
                    pendingPermissionAction = null;
                }
            } else {
                ensurePhoneStatePermission();
            }
        }

        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchDeviceId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null adapter means onViewCreated left early for another screen.
        if (featureAdapter == null) return;

        if (packageManager != null && isAdded()) {
            // Disable and re-enable the installation service component
            packageManager.setComponentEnabledSetting(
                    new ComponentName(requireContext(), AppInstallationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );

            packageManager.setComponentEnabledSetting(
                    new ComponentName(requireContext(), AppInstallationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
        }

        // The scan manager is set up on every resume; a status left from an earlier scan is
        // cleared when no scan is running.
        ScanManager scanManager = ScanManager.getInstance(this);
        scanManager.ensureInitialized();

        if (!scanManager.isScanning()) resetScanStatusText();

        // Skipped while an update is running so its status text and animations are not
        // overwritten.
        if (!updateInProgress) {
            runSafely(() -> {
                refreshProtectionState();
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
            statusDialog = null;
            lastDialogMessage = null;
        }
    }

    @Override
    public void onUpdateProgressChanged(double progress) {
        // A fragment that is gone only clears updateInProgress; otherwise each report moves to the
        // UI thread, where startUpdateAnimation loads the animation once.
        if (!isAdded() || getActivity() == null || requireActivity().isFinishing()) {
            updateInProgress = false;
            return;
        }

        requireActivity().runOnUiThread(this::startUpdateAnimation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Settings are reloaded before any decision so setup state written elsewhere is seen here.
        super.onViewCreated(view, savedInstanceState);

        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.reload();

        if (!settings.isInstallationFinished()) {
            navigateToSetupScreen();
            return;
        }

        handleFeatureIntent();
        // Must come before hasRequiredPermissions, which may call openAllFilesAccessSettings.
        packageManager = requireActivity().getPackageManager();

        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int navigationBarColor = requireContext().getResources().getColor(R.color.navigation_bar_color);
        window.setNavigationBarColor(navigationBarColor);
        // Stored in the static field so the static collapseMenuPanel can release the touch
        // blocker.
        scrollView = binding.content.scrollView;

        // On Android 11 and later this check may already have opened the all-files access
        // settings.
        if (!hasRequiredPermissions()) {
            navigateToSetupScreen();
            return;
        }

        if (!settings.isInstallationFinished()) {
            navigateToSetupScreen();
            return;
        }

        // Overlay permission is required unless the user chose to skip it.
        if (!settings.isSkipSystemAlert() && !Settings.canDrawOverlays(BaseApplication.getAppContext())) {
            navigateToSetupScreen();
            return;
        }

        // Until the feature highlight has been shown, the intro screen is opened and the rest of
        // the setup here is skipped.
        if (!settings.isFeatureHighlightingShown()) {
            navigateWithPop(
                    R.id.mainContentFragment,
                    R.id.introFragment,
                    R.id.mainContentFragment,
                    true
            );
            return;
        }

        // The overlay dialog is shown now, while the notification prompt waits for the first
        // layout pass and, if an enter animation is running, for its end.
        requestOverlayPermission();
        permissionCheckPending = true;

        view.post(this::checkPendingPermissionRequest);

        binding.content.panelOne.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_panel));
        binding.content.panelTwo.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_panel_secondary));
        binding.content.panelThree.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_panel_secondary));
        binding.content.panelFour.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_panel_secondary));
        binding.content.statisticsButton.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_statistics_button));
        binding.content.panelFive.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_panel));
        binding.content.panelSix.setBackground(DrawableUtils.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_panel_tertiary));

        vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
        activity = (AppCompatActivity) requireActivity();
        transitionActive = true;
        activity.setSupportActionBar(binding.toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);

        // The order must match the cases of isSameCalendarPeriod, because the spinner position
        // becomes selectedFilter.
        List<String> filters = Arrays.asList(
                getResources().getString(R.string.period_today),
                getResources().getString(R.string.period_this_week),
                getResources().getString(R.string.period_this_month),
                getResources().getString(R.string.period_this_year)
        );

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                R.layout.spinner_item, filters);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        binding.content.periodSpinner.setAdapter(adapter);

        binding.content.periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFilter = position;
                updateFilteredCount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens statistics for the period currently chosen.
        binding.content.statisticsButton.setOnClickListener(view1 -> {
            Bundle filterBundle = new Bundle();
            filterBundle.putInt("selection", selectedFilter);
            navigate(R.id.statisticsFragment, filterBundle, navOptions());
        });

        List<FeatureItem> features = new ArrayList<>();

        // The first tile's title depends on whether a licence is active.
        String title = settings.isLicenseActive() ? getResources().getString(R.string.scan_title_premium) :
                getResources().getString(R.string.scan_title);

        features.add(new FeatureItem(
                title,
                R.drawable.ic_feature_scan,
                false,
                false
        ));

        features.add(new FeatureItem(
                getResources().getString(R.string.feature_protection),
                R.drawable.ic_feature_protection,
                true,
                true
        ));

        features.add(new FeatureItem(
                getResources().getString(R.string.feature_payment_protection),
                R.drawable.ic_feature_payment_protection,
                true,
                false
        ));

        features.add(new FeatureItem(
                getResources().getString(R.string.feature_call_filter),
                R.drawable.ic_feature_call_filter,
                true,
                false
        ));

        features.add(new FeatureItem(
                getResources().getString(R.string.feature_item_five),
                R.drawable.ic_feature_item_five,
                false,
                false
        ));

        features.add(new FeatureItem(
                getResources().getString(R.string.feature_item_six),
                R.drawable.ic_feature_item_six,
                false,
                false
        ));

        features.add(new FeatureItem(
                getResources().getString(R.string.feature_item_seven),
                R.drawable.ic_feature_item_seven,
                false,
                false
        ));

        // Tile clicks from the adapter come back to onFeatureClick.
        featureAdapter = new FeatureAdapter(features, requireContext(), this::onFeatureClick);

        // Two-column grid.
        binding.content.featureList.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        binding.content.featureList.setAdapter(featureAdapter);

        binding.content.shieldIcon.setOnClickListener(view12 -> toggleProtection());

        binding.content.statusIcon.setOnClickListener(view13 -> toggleProtection());

        // Already on the main thread, so this runs at once.
        requireActivity().runOnUiThread(this::refreshProtectionState);

        binding.toolbarButton.setOnClickListener(view14 -> navigate(R.id.settingsFragment));

        // measure(0, 0) uses unspecified specs for both sizes, giving the options panel's natural
        // height even while hidden; that height is both the slide distance and the scan panel's
        // top margin.
        binding.content.scanOptionsPanel.measure(0, 0);
        int childPanelHeight = binding.content.scanOptionsPanel.getMeasuredHeight();

        // Refused with a toast while an update runs. When the panel is closed: scroll touches are
        // swallowed, the options appear, the scan panel is pushed down by the options height, the
        // other views are blurred, the three option buttons are wired and the panel is marked
        // open.
        binding.content.scanButton.setOnClickListener(view15 -> {
            if (updateInProgress) {
                Toast.makeText(requireContext(), getResources().getString(R.string.update_in_progress),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!menuOpen) {
                binding.content.scrollView.setOnTouchListener((v, event) -> true);
                binding.content.scanOptionsPanel.setVisibility(View.VISIBLE);
                Animation outAnim = new TranslateAnimation(1, 1, 1, childPanelHeight);
                outAnim.setDuration(100);
                outAnim.setFillAfter(false);
                setTopMargin(binding.content.scanPanel, childPanelHeight);
                binding.content.scanPanel.startAnimation(outAnim);

                applyBlurredBackgrounds();

                binding.content.quickScanOption.setOnClickListener(innerView -> onMenuItemClicked(modeNone, childPanelHeight));
                binding.content.fullScanOption.setOnClickListener(innerView -> onMenuItemClicked(modeOne, childPanelHeight));
                binding.content.customScanOption.setOnClickListener(innerView -> onMenuItemClicked(modeTwo, childPanelHeight));

                menuOpen = !menuOpen;
            }

            // Installed on each press, not only when opening: while the panel is open any touch on
            // the content collapses it, and returning false lets the touch carry on to the views
            // beneath.
            binding.content.contentLayout.setOnTouchListener((v, event) -> {
                if (menuOpen) {
                    collapseMenuPanel(binding.content.scanPanel, binding.content.scanOptionsPanel, binding.topPanel,
                            binding.content.summaryPanel, binding.content.featureList, childPanelHeight);
                    binding.content.scrollView.setOnTouchListener(null);
                    menuOpen = !menuOpen;
                }
                return false;
            });
        });

        ensurePhoneStatePermission();

        // Creates the scan manager instance off the main thread; onResume later calls
        // getInstance(this) as well.
        new Thread(() -> {
            ScanManager.getInstance(MainContentFragment.this);
        }).start();

        // Tied to the view's lifecycle, so it goes away with the view. With the panel open, back
        // closes it; otherwise the callback turns itself off and passes the press on to the next
        // handler, and it stays off for this view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!transitionActive) {
                    MainContentFragment.collapseMenuPanel(
                            binding.content.scanPanel,
                            binding.content.scanOptionsPanel,
                            binding.topPanel,
                            binding.content.summaryPanel,
                            binding.content.featureList,
                            binding.content.scanOptionsPanel.getMeasuredHeight()
                    );
                    transitionActive = true;
                    menuOpen = false;
                    binding.content.scrollView.setOnTouchListener(null);
                } else {
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    public final void navigateToSetupScreen() {
        navigate(R.id.setupFragment, popUpToOptions(R.id.mainContentFragment, true));
    }

    /**
     * Until the first update is done, any scan option starts an update check instead. A pending
     * scan is stopped and its status reset. Mode 0 opens the scan screen with scanType 1, mode 1
     * with scanType 2, mode 2 the custom scan screen; other values do nothing.
     */
    public final void runScanByMode(int type) {
        if (!ElvaLinSettings.getInstance().isFirstUpdate()) {
            startUpdateCheck();
            return;
        }

        if (scanPending) {
            if (BaseApplication.getInstance() != null) {
                ScanManager.getInstance().stopScan();
            }
            resetScanStatusText();
            return;
        }

        Bundle bundle = new Bundle();

        switch (type) {
            case typeZero:
                bundle.putInt("scanType", 1);
                navigate(R.id.scanFragment, bundle, navOptions());
                break;
            case typeOne:
                bundle.putInt("scanType", 2);
                navigate(R.id.scanFragment, bundle, navOptions());
                break;
            case typeOne + 1:
                navigate(R.id.customScanFragment, navOptions());
                break;
        }
    }

    /**
     * Fades the image from 20% to full opacity over 500 ms.
     */
    public final void fadeInView(ImageView imageView) {
        runSafely(() -> {
            Animation anim = new AlphaAnimation(0.2f, 1.0f);
            anim.setDuration(500);
            imageView.startAnimation(anim);
        });
    }

    /**
     * Refused while a scan is pending or an update is running. transitionActive is cleared first
     * so taps are ignored during the check, and each failure path sets it back. A null or disabled
     * network state fails; level 1 fails unless mobile data is allowed in settings. On success the
     * check runs on a new thread and reports through onCheckUpdateResult, with transitionActive
     * still false until onScanComplete or updateStatusViews sets it.
     */
    public final void startUpdateCheck() {
        if (scanPending || updateInProgress) return;

        transitionActive = false;
        ProtectionSettings updateInfo = NetworkUtil.getNetworkState();

        if (updateInfo == null || !updateInfo.isEnabled()) {
            transitionActive = true;
            showStatusDialog(getString(R.string.update_check_failed));
            updateStatusViews();
            return;
        }

        ElvaLinSettings settings = ElvaLinSettings.getInstance();

        if (!settings.isMobileData() && updateInfo.getLevel() == 1) {
            transitionActive = true;
            showStatusDialog(getString(R.string.update_network_not_allowed));
            updateStatusViews();
            return;
        }

        updateInProgress = true;
        ElvaLinModule module = ElvaLinModule.getInstance(requireContext().getApplicationContext());
        module.setUpdateHandler(this);
        new Thread(module::checkUpdate).start();
    }
}
