/*
 * Runs the scan screen: it reads the scan type and an optional file list from the arguments, lets
 * the intro animation play, then asks ScanManager to start. Five broadcast receivers follow the
 * scan after that; they are registered in onResume and removed in onPause and onDestroyView. The
 * receivers feed per-file, duration, start and end events into shared fields (counts, progress,
 * duration, scanRunning, threatFound), and the refresh methods copy those fields into the view
 * binding on the UI thread. When the task ends, onScanFinished reads the stored totals from
 * ElvaLinSettings, plays the finishing and end animations, shows the results and may offer a
 * bottom sheet. The stop button and the back key both go through stopScan, and scanPending and
 * scanStopped coordinate the delayed start with onResume and the back key.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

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
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.models.CustomScanItem;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;

import unnamed.BaseFragment;
import unnamed.BottomSheetScanBinding;
import unnamed.FragmentScanPageBinding;
import unnamed.ScanActivityTracker;
import unnamed.ScanManager;
import unnamed.TextUtils2;
import app.core.TimeFormat;

public class ScanPageFragment extends BaseFragment {

    /**
     * Used both for switching from the intro to the scanning animation and for delaying the engine
     * start, so the two fire at the same moment after the page opens.
     */
    private static final long PAGE_ANIMATION_DELAY_MS = 3200L;

    /**
     * Delay between the results appearing and the prompt check in showScanResults.
     */
    private static final long PAGE_NAVIGATION_DELAY_MS = 1000L;

    /**
     * Null outside the view lifecycle: set in onCreateView and cleared last in onDestroyView. That
     * is why most view methods here return early on null.
     */
    public FragmentScanPageBinding binding;

    /**
     * Main-thread handler that holds only the delayed engine start, so onDestroyView can cancel it
     * on its own.
     */
    public final Handler scanHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the delayed switch from the intro animation to the scanning animation; cleared in
     * onDestroyView.
     */
    public final Handler animationHandler = new Handler(Looper.getMainLooper());

    /**
     * The looping drawable whose end callback restarts it; finishScanState stops it and removes
     * its callbacks.
     */
    public AnimatedVectorDrawable currentAnimation;

    /**
     * Code last applied by showAnimation; starting at -1 means the first request is never taken as
     * a repeat.
     */
    public int currentAnimationState = -1;

    /**
     * 0 until a type is applied. startScanFromArguments handles 1, 2 and 3, with 3 the only one
     * that carries a file list, and TaskStartReceiver can overwrite the value from its broadcast.
     */
    public int scanType = 0;

    /**
     * Turns true on the first threat file and never goes back to false here, so later
     * showAnimation(0) calls pick the threat variant.
     */
    public boolean threatFound = false;

    /**
     * Set true by TaskStartReceiver or by the first file event, and false again in
     * finishScanState; stopScan returns at once while it is false.
     */
    public boolean scanRunning = false;

    /**
     * Set by the back key and by stopScan; the delayed task in scheduleScan checks it and skips
     * starting the engine.
     */
    public boolean scanStopped = false;

    /**
     * True from scheduleScan until the delayed start runs, so onResume leaves the page alone while
     * the engine has not been started yet.
     */
    private boolean scanPending = false;

    /**
     * Indexed by the stored last scan type in showScanResults. Index 0 is a placeholder and 1 to 3
     * are filled from resources in onViewCreated.
     */
    public final List<String> scanTypeNames = new ArrayList<>();

    /**
     * Kept so onDestroyView can dismiss a prompt that is still showing.
     */
    public BottomSheetDialog bottomSheetDialog;

    /**
     * Makes registerReceivers and unregisterReceivers idempotent, because onResume and onPause can
     * each run many times.
     */
    public boolean receiversRegistered = false;

    /**
     * scannedCount, totalCount, foundThreatsCount and progress feed refreshCounters and
     * refreshProgressBar; resetScanViews zeroes them, and updateProgress derives progress from the
     * first two.
     */
    public long scannedCount = 0;

    public long totalCount = 0;

    public long foundThreatsCount = 0;

    public int progress = 0;

    /**
     * Shown as-is in durationText. DurationReceiver replaces it with the broadcast string, and
     * onScanFinished replaces it with a formatted value.
     */
    public String duration = "00:00:00";

    // -------------------------------------------------------------------------
    // Receivers
    // -------------------------------------------------------------------------

    /** Fires when a scan task starts. */
    public final BroadcastReceiver taskStartReceiver = new TaskStartReceiver(this);

    /**
     * Each receiver class holds this fragment and calls back into it through the static helpers
     * below.
     */
    public final BroadcastReceiver fileBeginReceiver = new FileBeginReceiver(this);

    public final BroadcastReceiver durationReceiver = new DurationReceiver(this);

    public final BroadcastReceiver fileEndReceiver = new FileEndReceiver(this);

    /** Fires when the whole scan task ends — drives completion UI. */
    public final BroadcastReceiver taskEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the completion flow through onScanFinished; the intent is not read.
            startScanFor(ScanPageFragment.this);
        }
    };

    /**
     * Static helpers used by the receiver classes; each one only forwards to a single instance
     * member or field of the given fragment.
     */
    public static boolean setScanStopped(ScanPageFragment fragment, boolean stopped) {
        fragment.scanStopped = stopped;
        return stopped;
    }

    public static void stopScanFor(ScanPageFragment fragment) {
        fragment.stopScan();
    }

    public static void updateProgressFromIntent(ScanPageFragment fragment, long current, long total) {
        fragment.updateProgress(current, total);
    }

    public static String setDurationText(ScanPageFragment fragment, String duration) {
        fragment.duration = duration;
        return duration;
    }

    public static void refreshCountersFor(ScanPageFragment fragment) {
        fragment.refreshCounters();
    }

    /**
     * Runs the completion flow; taskEndReceiver calls this when the end broadcast arrives.
     */
    public static void startScanFor(ScanPageFragment fragment) {
        fragment.onScanFinished();
    }

    public static void setNavigationBarVisibleFor(ScanPageFragment fragment, boolean visible) {
        fragment.setNavigationBarVisible(visible);
    }

    public static void exitScanPageFor(ScanPageFragment fragment) {
        fragment.exitScanPage();
    }

    public static AnimatedVectorDrawable getCurrentAnimation(ScanPageFragment fragment) {
        return fragment.currentAnimation;
    }

    public static boolean setScanning(ScanPageFragment fragment, boolean running) {
        fragment.scanRunning = running;
        return running;
    }

    public static int getScanType(ScanPageFragment fragment) {
        return fragment.scanType;
    }

    public static int setScanType(ScanPageFragment fragment, int scanType) {
        fragment.scanType = scanType;
        return scanType;
    }

    public static void refreshStatusFor(ScanPageFragment fragment) {
        fragment.refreshScanTypeText();
    }

    public static void handleScanIntentFor(ScanPageFragment fragment, Intent intent) {
        fragment.handleFileIntent(intent);
    }

    public static FragmentScanPageBinding getBinding(ScanPageFragment fragment) {
        return fragment.binding;
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentScanPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the binding is cleared so a visible prompt does not outlive the view.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = null;
        // Restores the navigation bar hidden in onViewCreated, since the window belongs to the
        // activity and outlives this view.
        setNavigationBarVisible(true);
        // Receivers are removed before the binding is nulled so their callbacks stop arriving
        // first.
        unregisterReceivers();

        if (scanRunning) {
            stopScan();
        }

        new ScanActivityTracker().setActive(false);

        // Remove all pending handler tasks to prevent leaks after view is gone
        scanHandler.removeCallbacksAndMessages(null);
        // Reset together with the cancelled task, because the delayed start that would normally
        // clear the flag will no longer run.
        scanPending = false;
        animationHandler.removeCallbacksAndMessages(null);

        // Nulled last, because the steps above may still read the binding.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are only live while the fragment is resumed; onResume registers them again.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches AppInstallationService off and then on again; DONT_KILL_APP keeps the app
        // process alive across each state change.
        PackageManager p = requireActivity().getPackageManager();
        p.setComponentEnabledSetting(new ComponentName(requireContext(), AppInstallationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        p.setComponentEnabledSetting(new ComponentName(requireContext(), AppInstallationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        registerReceivers();
        // The page only decides its state here when ScanManager reports no scan; while a scan
        // runs, the broadcasts keep driving it.
        if (!ScanManager.getInstance().isScanning()) {
            if (scanRunning) {
                // The scan was running and has finished while the fragment
                // was paused: show the completion UI.
                onScanFinished();
            } else if (!scanPending) {
                // No scan is pending or was ever seen running: reset the state and stop any looping animation.
                finishScanState();
            }
        }
    }

    // -------------------------------------------------------------------------
    // View setup
    // -------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the navigation bar during the scan; onDestroyView, the back key and
        // showScanResults show it again.
        setNavigationBarVisible(false);

        // Cleared first so a recreated view does not append a second set; the insertion order
        // makes each index match its scan type.
        scanTypeNames.clear();
        scanTypeNames.add("undefined");
        scanTypeNames.add(getResources().getString(R.string.firstScanTypeName));
        scanTypeNames.add(getResources().getString(R.string.secondScanTypeName));
        scanTypeNames.add(getResources().getString(R.string.customScanTypeName));

        resetScanViews();
        startIntroAnimation();

        // Switch to the scanning animation once the intro animation has played.
        animationHandler.postDelayed(() -> showAnimation(0), PAGE_ANIMATION_DELAY_MS);

        // Sets the scan type and queues the engine start, which fires at the same 3200 ms mark as
        // the animation switch above.
        startScanFromArguments();

        // Stop listener; showScanResults later replaces it with one that leaves the page.
        binding.actionButton.setOnClickListener(view1 -> stopScan());

        OnBackPressedCallback c = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Set before stopScan so a start still queued in scheduleScan is skipped, even
                // when stopScan returns early because no scan has yet reported running.
                scanStopped = true;
                stopScan();
                new ScanActivityTracker().setActive(false);
                setNavigationBarVisible(true);
                exitScanPage();
            }
        };

        // Bound to the view lifecycle owner, so the callback is removed along with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), c);
    }

    // -------------------------------------------------------------------------
    // Animation / visual helpers
    // -------------------------------------------------------------------------

    public final void showAnimation(int state) {
        // Can be reached from delayed posts after the view is gone.
        if (binding == null) {
            return;
        }

        AnimatedVectorDrawable d = null;

        // Code 0 is the scanning loop, whose variant depends on threatFound; 2 is threat, 3
        // finishing and 4 end. Any other code loads nothing and is ignored below.
        switch (state) {
            case 0 -> d = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), threatFound ? R.drawable.threatScanAnimation : R.drawable.cleanScanAnimation);
            case 2 -> d = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.threatScanAnimation);
            case 3 -> d = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.finishingScanAnimation);
            case 4 -> d = (AnimatedVectorDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.scanEndAnimation);
        }

        // A repeated code does nothing further, so per-file events calling showAnimation(0) or
        // showAnimation(2) keep the running loop instead of restarting it. The drawable is still
        // loaded before this check.
        if (d == null || currentAnimationState == state) {
            return;
        }

        currentAnimationState = state;
        currentAnimation = d;
        binding.scanAnimationImage.setImageDrawable(currentAnimation);
        // The callback restarts whatever currentAnimation holds at that moment, so each animation
        // loops until finishScanState removes the callbacks.
        currentAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                if (currentAnimation != null) currentAnimation.start();
            }
        });
        currentAnimation.start();
    }

    /**
     * Shows the finishing animation and then the results of the last scan.
     */
    public final void onScanFinished() {
        // Results come from values ElvaLinSettings stored for the last scan, not from the broadcast.
        // Passing total as current shows 100% when total is above 0, and 0% when it is 0.
        runOnUi(() -> {
            updateProgress(totalCount, totalCount);

            // Values are captured into finals so the delayed results post shows the same numbers.
            final ElvaLinSettings settingsHandler = ElvaLinSettings.getInstance();
            final long finalFoundThreatsCount = settingsHandler.getFoundedThreats();
            final long finalQuarantinedCount = settingsHandler.getQuarantinedObjects();
            final long finalObjectsCount = settingsHandler.getObjectsCount();
            final int finalElapsedTime = settingsHandler.getDuration();

            foundThreatsCount = finalFoundThreatsCount;
            // A stored duration of 0 is formatted as 1 second; showScanResults applies the same
            // rule.
            duration = TimeFormat.formatDuration(finalElapsedTime == 0 ? 1 : finalElapsedTime);
            refreshCounters();

            // The finishing animation starts now; both the end animation and the results follow
            // 3090 ms later.
            showAnimation(3);
            binding.currentFileLayout.setVisibility(View.GONE);
            binding.actionButton.setVisibility(View.GONE);
            binding.scanTypeText.setVisibility(View.GONE);

            binding.titleText.setText(getResources().getString(R.string.scanFinishedTitle));
            binding.statusText.setVisibility(View.VISIBLE);
            binding.statusText.setText(getResources().getString(R.string.scanFinishedMessage));
            // Both posts run on the main looper after the same delay, and the animation post is
            // queued first.
            Handler h0 = new Handler(Looper.getMainLooper());
            Handler h1 = new Handler(Looper.getMainLooper());

            h0.postDelayed(() -> {
                showAnimation(4);
            }, 3090L);

            h1.postDelayed(() -> {
                showScanResults(
                        finalFoundThreatsCount,
                        finalQuarantinedCount,
                        finalObjectsCount,
                        finalElapsedTime
                );
                // Clears scanRunning and stops the current animation only after the results are on
                // screen.
                finishScanState();
            }, 3090L);
        });
    }

    public final String getScanTypeTitle(int scanType) {
        // Returns an empty string when the fragment is detached, since getString needs a context.
        // Every type other than 2 and 3, including 0 and 1, gets the default title.
        if (!isAdded()) return "";
        return switch (scanType) {
            case 2 -> getString(R.string.secondScanTypeTitle);
            case 3 -> getString(R.string.customScanTitle);
            default -> getString(R.string.defaultScanTitle);
        };
    }

    private void exitScanPage() {
        // Does nothing once the fragment is detached; otherwise it navigates from the scan page to
        // the exit destination.
        if (!isAdded()) return;
        navigate(
                R.id.scanPageDestination,
                false,
                R.id.scanExitDestination,
                navOptions()
        );
    }

    /**
     * Kicks off the scan engine after a 3200 ms animation delay.
     */
    public final void scheduleScan(int scanType, ArrayList<String> filesToScan) {
        // Lets onResume know that the engine has not been started yet.
        scanPending = true;
        scanHandler.postDelayed(() -> {
            // Cleared first so every exit path below leaves it false.
            scanPending = false;
            // A back press during the delay stops the engine from being started at all.
            if (scanStopped) return;
            if (!isViewReady()) return;
            new ScanActivityTracker().setActive(true);
            ScanManager.getInstance().startScan(scanType, filesToScan);
            // The stop button appears only after the engine has been asked to start.
            runOnUi(() -> binding.actionButton.setVisibility(View.VISIBLE));
        }, PAGE_ANIMATION_DELAY_MS);
    }

    public final void registerReceivers() {
        // Skips when already registered or detached, because requireContext would throw while
        // detached.
        if (receiversRegistered || !isAdded()) return;

        Context c = requireContext();
        // Not exported, so broadcasts sent by other apps are not delivered to these receivers.
        int flag = ContextCompat.RECEIVER_NOT_EXPORTED;

        ContextCompat.registerReceiver(c, fileBeginReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.file.begin"), flag);
        ContextCompat.registerReceiver(c, fileEndReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.file.end"), flag);
        ContextCompat.registerReceiver(c, durationReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.duration"), flag);
        ContextCompat.registerReceiver(c, taskEndReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.end"), flag);
        ContextCompat.registerReceiver(c, taskStartReceiver, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.start"), flag);

        receiversRegistered = true;
    }

    public final void resetScanViews() {
        if (binding == null) return;

        scannedCount = 0;
        totalCount = 0;
        foundThreatsCount = 0;
        progress = 0;
        duration = "00:00:00";

        binding.currentFileLayout.setVisibility(View.GONE);
        // Uses the current scanType, which is still 0 on a fresh page until applyScanType runs.
        binding.scanTypeText.setText(getScanTypeTitle(scanType));
        binding.scannedCountText.setText("0");
        binding.durationText.setText("00:00:00");
        binding.threatsCountText.setText("0");

        binding.currentFileText.setText("");
        binding.currentFileText.setTextColor(ContextCompat.getColor(requireContext(), R.color.normalFileTextColor));

        // The maximum is fixed at 100 because progress is stored as a percentage.
        binding.progressBar.setMax(100);
        binding.progressBar.setProgress(0);
    }

    public final void showScanResults(long threatsCount, long quarantinedCount, long totalScannedCount, int elapsedSeconds) {
        if (binding == null) return;

        // The results are final, so the navigation bar comes back now.
        setNavigationBarVisible(true);
        binding.resultLayout.setVisibility(View.VISIBLE);
        binding.resultDetailsLayout.setVisibility(View.VISIBLE);
        // The quarantine row, which opens the quarantine screen, is shown only when at least one
        // object was quarantined.
        binding.quarantinedLayout.setVisibility(quarantinedCount > 0 ? View.VISIBLE : View.GONE);
        binding.actionButton.setVisibility(View.VISIBLE);
        // The same button now acts as Done; its listener below leaves the page instead of stopping
        // the scan.
        binding.actionButton.setText(R.string.scanDoneButtonText);

        binding.resultObjectsCountText.setText(String.valueOf(totalScannedCount));
        binding.resultDurationText.setText(TimeFormat.formatDuration(elapsedSeconds == 0 ? 1 : elapsedSeconds));
        // A zero or negative count is printed as 0.
        binding.resultThreatsCountText.setText(threatsCount > 0 ? String.valueOf(threatsCount) : "0");
        binding.resultQuarantinedCountText.setText(String.valueOf(quarantinedCount));

        binding.statusText.setVisibility(View.GONE);

        ElvaLinSettings.getInstance().setLastScanResultShown(true);

        binding.actionButton.setOnClickListener(view1 -> exitScanPage());
        binding.quarantinedLayout.setOnClickListener(view1 -> navigate(
                R.id.quarantineDestination,
                navOptions()
        ));

        // The stored last scan type must be between 0 and 3, because the list holds exactly four
        // entries.
        binding.resultScanTypeText.setText(scanTypeNames.get(ElvaLinSettings.getInstance().getLastScanType()));
        new ScanActivityTracker().setActive(false);

        Handler h = new Handler(Looper.getMainLooper());
        // After 1000 ms, offers the prompt only when real-time protection is off;
        // showPromptBottomSheet checks the view again itself.
        h.postDelayed(() -> {
            if (!ElvaLinSettings.getInstance().isRealTimeProtection()) showPromptBottomSheet();
        }, PAGE_NAVIGATION_DELAY_MS);
    }

    private void finishScanState() {
        scanRunning = false;
        if (binding != null) binding.currentFileLayout.setVisibility(View.GONE);

        if (currentAnimation != null) {
            currentAnimation.clearAnimationCallbacks();
            currentAnimation.stop();
        }

        // Returns here when isFirstScan already reports true; otherwise sets it and saves.
        // handleFileIntent applies the same rule on the first file.
        if (ElvaLinSettings.getInstance().isFirstScan()) return;
        ElvaLinSettings.getInstance().setFirstScan(true);
        ElvaLinSettings.getInstance().saveAll();
    }

    // -------------------------------------------------------------------------
    // System bars and dialogs
    // -------------------------------------------------------------------------

    public final void setNavigationBarVisible(boolean showSystemBars) {
        Window window = requireActivity().getWindow();
        View decorView = window.getDecorView();
        // API 30 and newer use the window insets controller; older versions set system UI flags on
        // the decor view instead.
        if (Build.VERSION.SDK_INT >= 30) {
            if (window.getInsetsController() != null) {
                if (showSystemBars) window.getInsetsController().show(WindowInsets.Type.navigationBars());
                else window.getInsetsController().hide(WindowInsets.Type.navigationBars());
            }
        } else {
            if (showSystemBars) decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            else
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public final void showPromptBottomSheet() {
        if (!isViewReady()) return;

        bottomSheetDialog = new BottomSheetDialog(requireContext());
        BottomSheetScanBinding bottomSheetBinding = BottomSheetScanBinding.inflate(getLayoutInflater());
        bottomSheetDialog.setContentView(bottomSheetBinding.getRoot());
        bottomSheetDialog.show();
        bottomSheetBinding.confirmButton.setOnClickListener(view -> {
            // When the fragment is detached or its state is already saved, the dialog is only
            // dismissed, and no toast or navigation runs.
            if (!isAdded() || getParentFragmentManager().isStateSaved()) {
                bottomSheetDialog.dismiss();
                return;
            }
            // With an active license, real-time protection is turned on and saved directly.
            // Otherwise the prompt destination opens with pop-up options for the scan page.
            if (ElvaLinSettings.getInstance().isLicenseActive()) {
                ElvaLinSettings.getInstance().setRealTimeProtection(true);
                ElvaLinSettings.getInstance().saveAll();
                Toast.makeText(requireContext(), getString(R.string.promptCompletedMessage), Toast.LENGTH_SHORT).show();
            } else {
                navigate(
                        R.id.promptDestination,
                        popUpToOptions(
                                R.id.scanPageDestination,
                                true
                        )
                );
            }
            bottomSheetDialog.dismiss();
        });
    }

    public final void startIntroAnimation() {
        // Only called from onViewCreated, where the binding is set, so the binding is not
        // null-checked here.
        AnimatedVectorDrawable d = (AnimatedVectorDrawable) ContextCompat.getDrawable(
                requireContext(),
                R.drawable.introScanAnimation
        );
        if (d == null) return;
        binding.scanAnimationImage.setImageDrawable(d);
        d.start();
        d.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                // Restarts this drawable itself rather than currentAnimation, so the intro keeps
                // looping until showAnimation replaces the image. finishScanState does not stop
                // it.
                d.start();
            }
        });
    }

    public final void startScanFromArguments() {
        // Missing arguments or a missing key give 0, which still sets the title but schedules no
        // scan.
        int scanType = 0;

        Bundle arguments = getArguments();
        if (arguments != null) {
            scanType = arguments.getInt("scanType", 0);
        }

        applyScanType(scanType);

        if (scanType == 1) scheduleScan(1, null);
        else if (scanType == 2) scheduleScan(2, null);
        else if (scanType == 3) {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<CustomScanItem> items = null;
            if (arguments != null) {
                items = arguments.getParcelableArrayList("filesToScan");
            }

            // A missing list gives an empty path list, and that list is still scheduled as scan
            // type 3.
            if (items != null) {
                for (CustomScanItem fsi : items) {
                    paths.add(fsi.getPath());
                }
            }

            scheduleScan(3, paths);
        }
    }

    public final void stopScan() {
        // Does nothing until TaskStartReceiver or a file event has set scanRunning.
        if (!scanRunning) return;

        scanStopped = true;
        // Shows the end animation right away, before the engine is told to stop.
        showAnimation(4);
        ScanManager.getInstance().stopScan();
        runOnUi(() -> binding.actionButton.setVisibility(View.GONE));
    }

    public final void unregisterReceivers() {
        if (receiversRegistered && isAdded()) {
            Context c = requireContext();
            // Each receiver is removed in its own try block, so one failure, such as the
            // IllegalArgumentException for an unregistered receiver, does not skip the rest.
            try {
                c.unregisterReceiver(fileEndReceiver);
            } catch (Exception e) {
            }
            try {
                c.unregisterReceiver(taskEndReceiver);
            } catch (Exception e) {
            }
            try {
                c.unregisterReceiver(taskStartReceiver);
            } catch (Exception e) {
            }
            try {
                c.unregisterReceiver(fileBeginReceiver);
            } catch (Exception e) {
            }
            try {
                c.unregisterReceiver(durationReceiver);
            } catch (Exception e) {
            }

            // Reset even if some calls failed, so the next registerReceivers registers all five
            // again.
            receiversRegistered = false;
        }
    }

    public final void updateProgress(long current, long total) {
        // Negative inputs are clamped to 0. For example, current 37 and total 120 give 3700 / 120
        // = 30%.
        scannedCount = Math.max(0L, current);
        totalCount = Math.max(0L, total);
        if (totalCount <= 0L) {
            progress = 0;
        } else {
            // Integer division rounds down, and the cap keeps current above total at 100; for
            // example, 150 of 100 gives 150, which becomes 100.
            progress = (int) Math.min(100L, (scannedCount * 100L) / totalCount);
        }

        refreshScanTypeText();
        refreshProgressBar();
        refreshCounters();
    }

    public final void refreshProgressBar() {
        if (binding == null) return;

        binding.progressBar.setMax(100);
        // Clamped again because progress is a public field that other code can set directly.
        binding.progressBar.setProgress(Math.max(0, Math.min(100, progress)));
    }

    public final void refreshCounters() {
        if (binding == null) return;

        binding.scannedCountText.setText(String.valueOf(scannedCount));
        binding.durationText.setText(duration);
        binding.threatsCountText.setText(String.valueOf(foundThreatsCount));
    }

    // -------------------------------------------------------------------------
    // UI helpers
    // -------------------------------------------------------------------------
    public final void refreshScanTypeText() {
        if (binding == null) return;
        binding.scanTypeText.setText(getScanTypeTitle(scanType));
    }

    public final void applyScanType(int scanType) {
        if (binding == null) return;
        this.scanType = scanType;
        refreshScanTypeText();
    }

    public final void handleFileIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        // A null intent or one without extras changes nothing.
        if (extras == null) return;

        final boolean threat = extras.getBoolean("isThreat");
        final String filePath = extras.getString("fileName");
        // Keeps the previous count when the extra is absent.
        foundThreatsCount = extras.getLong("foundThreatsCount", foundThreatsCount);
        if (!ElvaLinSettings.getInstance().isFirstScan()) {
            ElvaLinSettings.getInstance().setFirstScan(true);
            ElvaLinSettings.getInstance().saveAll();
        }

        runOnUi(() -> {
            // Marks the scan as running even if the start broadcast was missed, so stopScan will
            // act.
            scanRunning = true;
            binding.currentFileLayout.setVisibility(View.VISIBLE);
            // When TextUtils2.isEmpty reports the path as empty, the previous file name stays on
            // screen.
            if (!TextUtils2.isEmpty(filePath)) binding.currentFileText.setText(filePath);

            refreshCounters();

            // Redraws the stored percentage; the file receivers recompute it right after through
            // updateProgress.
            refreshProgressBar();

            if (threat) {
                // Sticky: later clean files still pick the threat variant through
                // showAnimation(0).
                threatFound = true;
                showAnimation(2);
                binding.currentFileText.setTextColor(ContextCompat.getColor(requireContext(), R.color.threatFileTextColor));
            } else {
                showAnimation(0);
                binding.currentFileText.setTextColor(ContextCompat.getColor(requireContext(), R.color.normalFileTextColor));
            }
        });
    }
}
