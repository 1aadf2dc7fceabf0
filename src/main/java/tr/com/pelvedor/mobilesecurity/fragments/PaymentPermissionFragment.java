/*
 * Asks, one at a time, for whichever of fine location, usage-stats access and the overlay
 * permission is missing, then navigates on. getMissingPermissions builds an ordered list of codes
 * when the view is created, and currentIndex points into that list. moveToNext advances the index,
 * rebinding the button and texts, or navigates once it passes the end. Location and overlay
 * answers come back through launchers registered in the constructor; usage access has no callback
 * and is caught by advanceIfGranted in onResume.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.Manifest;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.FragmentPaymentPermissionBinding;
import unnamed.BaseFragment;

public class PaymentPermissionFragment extends BaseFragment {

    /**
     * Codes stored in missingPermissions; getMissingPermissions always adds them in this order.
     */
    private static final int PERMISSION_LOCATION = 0;
    private static final int PERMISSION_USAGE_ACCESS = 1;
    private static final int PERMISSION_OVERLAY = 2;

    public FragmentPaymentPermissionBinding binding;
    /**
     * Position in missingPermissions; it only grows, and when it equals the list size the flow is
     * done.
     */
    public int currentIndex = 0;
    public List<Integer> missingPermissions;

    /**
     * Both launchers are registered in the constructor because registerForActivityResult must be
     * called before the fragment is created.
     */
    public final ActivityResultLauncher locationPermissionLauncher;

    public final ActivityResultLauncher overlayLauncher;

    public PaymentPermissionFragment() {
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                // The isResumed check avoids a double advance, since onResume's advanceIfGranted
                // would also see the grant and call moveToNext.
                if (isResumed()) {
                    moveToNext();
                }
                return;
            }
            // Kalıcı olarak reddedildiyse buton uygulama ayarlarını açar
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                binding.actionButton.setOnClickListener(v -> openAppSettings());
                return;
            }
            binding.actionButton.setOnClickListener(v -> requestLocationPermission());
        });
        overlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // Same resumed guard as for location; when not resumed, onResume makes the advance
            // instead.
            if (Settings.canDrawOverlays(requireContext()) && isResumed()) {
                moveToNext();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPaymentPermissionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader();

        // Computed once per view; an empty list skips the screen entirely.
        missingPermissions = getMissingPermissions(requireContext());
        if (missingPermissions.isEmpty()) {
            navigateNext();
            return;
        }

        updatePermissionTexts();

        binding.actionButton.setOnClickListener(v -> requestCurrentPermission());
    }

    @Override
    public void onResume() {
        super.onResume();
        advanceIfGranted();
    }

    public final void setupHeader() {
        setupToolbar(binding.toolbar, R.drawable.toolbar_icon);
    }

    /**
     * For example, with [LOCATION, OVERLAY] the index goes 0→1 and shows the overlay texts; 1→2
     * equals the size, so it navigates.
     */
    public final void moveToNext() {
        currentIndex++;

        if (currentIndex < missingPermissions.size()) {
            // Rebinds the button because the location callback may have pointed it at app settings
            // or at a re-request.
            binding.actionButton.setOnClickListener(v -> requestCurrentPermission());
            updatePermissionTexts();
        } else {
            navigateNext();
        }
    }

    public static List<Integer> getMissingPermissions(Context context) {
        List<Integer> result = new ArrayList<>();

        if (!isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            result.add(PERMISSION_LOCATION);
        }

        if (!hasUsageStatsAccess(context)) {
            result.add(PERMISSION_USAGE_ACCESS);
        }

        if (!Settings.canDrawOverlays(context)) {
            result.add(PERMISSION_OVERLAY);
        }

        return result;
    }

    public static boolean hasAllPermissions(Context context) {
        return getMissingPermissions(context).isEmpty();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Infers access only from a non-empty daily query over the last seven days (604,800,000 ms);
     * no app-op check is made.
     */
    public static boolean hasUsageStatsAccess(Context context) {
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long end = System.currentTimeMillis();
        long start = end - 1000L * 60 * 60 * 24 * 7;

        List<UsageStats> stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, start, end);

        return stats != null && !stats.isEmpty();
    }

    public final void requestCurrentPermission() {
        // missingPermissions is null until onViewCreated, and the index may already be past the
        // end.
        if (missingPermissions == null || currentIndex >= missingPermissions.size()) return;

        int permission = missingPermissions.get(currentIndex);

        if (permission == PERMISSION_LOCATION) {
            requestLocationPermission();
        } else if (permission == PERMISSION_USAGE_ACCESS) {
            // Started without a result callback, so the return is detected by advanceIfGranted in
            // onResume.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else if (permission == PERMISSION_OVERLAY) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())
            );
            overlayLauncher.launch(intent);
        }
    }

    public final void requestLocationPermission() {
        // Already granted, for example from app settings, so it skips the prompt.
        if (isPermissionGranted(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            moveToNext();
            return;
        }

        locationPermissionLauncher.launch(
                Manifest.permission.ACCESS_FINE_LOCATION
        );
    }

    public final void advanceIfGranted() {
        // Only the current entry is checked; later entries are checked as the index moves on.
        if (missingPermissions == null || currentIndex >= missingPermissions.size()) return;

        int permission = missingPermissions.get(currentIndex);
        boolean overlayGranted = Settings.canDrawOverlays(requireContext());

        boolean granted =
                (permission == PERMISSION_LOCATION &&
                        isPermissionGranted(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION))
                        ||
                        (permission == PERMISSION_USAGE_ACCESS &&
                                hasUsageStatsAccess(requireContext()))
                        ||
                        (permission == PERMISSION_OVERLAY &&
                                overlayGranted);

        if (granted) {
            moveToNext();
        }
    }

    public final void updatePermissionTexts() {
        binding.titleText.setText(R.string.payment_permission_title);
        binding.subtitleText.setText(R.string.payment_permission_subtitle);

        // Relies on currentIndex being inside the list; both callers ensure this first.
        int permission = missingPermissions.get(currentIndex);

        if (permission == PERMISSION_LOCATION) {
            binding.permissionTitleText.setText(R.string.location_permission_title);
            binding.permissionDescriptionText.setText(R.string.location_permission_description);
        } else if (permission == PERMISSION_USAGE_ACCESS) {
            binding.permissionTitleText.setText(R.string.usage_permission_title);
            binding.permissionDescriptionText.setText(R.string.usage_permission_description);
        } else if (permission == PERMISSION_OVERLAY) {
            binding.permissionTitleText.setText(R.string.overlay_permission_title);
            binding.permissionDescriptionText.setText(R.string.overlay_permission_description);
        }
    }

    public final void navigateNext() {
        // The payment-protection-info flag picks the next destination; this fragment is popped
        // inclusively.
        Integer nextDestination = ElvaLinSettings.getInstance().isPaymentProtectionInfoAccepted()
                ? R.id.payment_next_accepted
                : R.id.payment_next_info;

        navigate(nextDestination, popUpToOptions(R.id.payment_permission_fragment, true));
    }

    public final void openAppSettings() {
        // Opens this app's details screen, where permissions can be granted after the prompt is
        // suppressed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
        startActivity(intent);
    }
}
