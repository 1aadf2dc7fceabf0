/*
 * Walks the user through up to three missing call-filter grants, one at a time: contacts, phone
 * state, then the call screening role. The missing ones are collected into pendingPermissions in
 * that order when the view is created, and currentIndex points at the step on screen. A grant
 * advances the index, whether it arrives through the permission callback, the role activity
 * result, or a recheck in onResume after the user returns. When nothing is missing, or the last
 * step is passed, the fragment navigates to the call filter screen.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.ToolbarLayoutBinding;

public class CallFilterPermissionFragment extends BaseFragment {

    public ToolbarLayoutBinding binding;

    /**
     * Holds the PERMISSION_* kinds still to ask for; currentIndex indexes into it and only ever
     * grows.
     */
    public final List<Integer> pendingPermissions = new ArrayList<>();
    public int currentIndex = 0;

    /**
     * onActivityResult checks only REQUEST_CALL_SCREENING. onRequestPermissionsResult does not
     * check the request code and looks only at the first grant.
     */
    private static final int REQUEST_READ_CONTACTS = 10;
    private static final int REQUEST_READ_PHONE_STATE = 11;
    private static final int REQUEST_CALL_SCREENING = 12;
    // Kinds of permission steps kept in pendingPermissions
    private static final int PERMISSION_READ_CONTACTS = 0;
    private static final int PERMISSION_READ_PHONE_STATE = 1;
    private static final int PERMISSION_CALL_SCREENING = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = ToolbarLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        setupToolbar(binding.toolbar, R.drawable.ic_back);

        collectMissingPermissions();

        if (pendingPermissions.isEmpty()) {
            navigateNext();
            return;
        }

        showPermissionText();

        binding.actionButton.setOnClickListener(v -> requestCurrentPermission());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the current step when the screen resumes, for example after the user grants it
        // in system settings. The bound check matters because once the last step is passed,
        // navigation has already been triggered.
        if (currentIndex < pendingPermissions.size()) {
            int type = pendingPermissions.get(currentIndex);
            if ((type == PERMISSION_READ_CONTACTS && isPermissionGranted(requireContext(), Manifest.permission.READ_CONTACTS)) ||
                    (type == PERMISSION_READ_PHONE_STATE && isPermissionGranted(requireContext(), Manifest.permission.READ_PHONE_STATE)) ||
                    (type == PERMISSION_CALL_SCREENING && isCallScreeningRoleHeld(requireContext()))) {
                advanceToNextPermission();
            }
        }
    }

    public final void collectMissingPermissions() {
        pendingPermissions.clear();

        // The order of these checks fixes the order in which the steps are shown.
        if (!isPermissionGranted(requireContext(), Manifest.permission.READ_CONTACTS))
            pendingPermissions.add(PERMISSION_READ_CONTACTS);

        if (!isPermissionGranted(requireContext(), Manifest.permission.READ_PHONE_STATE))
            pendingPermissions.add(PERMISSION_READ_PHONE_STATE);

        if (!isCallScreeningRoleHeld(requireContext()))
            pendingPermissions.add(PERMISSION_CALL_SCREENING);
    }

    public final void showPermissionText() {
        binding.titleView.setText(R.string.permission_header_title);
        binding.subtitleView.setText(R.string.permission_header_description);

        // currentIndex must be in range, or get throws. onViewCreated calls this only when the
        // list is not empty, and advanceToNextPermission calls it only after its bound check.
        int type = pendingPermissions.get(currentIndex);
        switch (type) {
            case PERMISSION_READ_CONTACTS:
                binding.primaryText.setText(R.string.contacts_permission_title);
                binding.secondaryText.setText(R.string.contacts_permission_description);
                break;

            case PERMISSION_READ_PHONE_STATE:
                binding.primaryText.setText(R.string.phone_state_permission_title);
                binding.secondaryText.setText(R.string.phone_state_permission_description);
                break;

            case PERMISSION_CALL_SCREENING:
                binding.primaryText.setText(R.string.call_screening_permission_title);
                binding.secondaryText.setText(R.string.call_screening_permission_description);
                break;
        }
    }

    public final void requestCurrentPermission() {
        int type = pendingPermissions.get(currentIndex);

        switch (type) {
            case PERMISSION_READ_CONTACTS:
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                break;

            case PERMISSION_READ_PHONE_STATE:
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                break;

            case PERMISSION_CALL_SCREENING:
                // Below Q, isCallScreeningRoleHeld reports the role as held, so this step is never
                // collected there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RoleManager roleManager = (RoleManager) requireContext().getSystemService(Context.ROLE_SERVICE);
                    if (roleManager != null) {
                        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
                        startActivityForResult(intent, REQUEST_CALL_SCREENING);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result received while the fragment is resumed advances the step. Any other
        // result leaves the step in place, so the button can ask again.
        if (requestCode == REQUEST_CALL_SCREENING && resultCode == Activity.RESULT_OK && isResumed()) {
            advanceToNextPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
        super.onRequestPermissionsResult(requestCode, permissions, grants);

        // An empty grants array, which Android returns when a request is interrupted, is ignored.
        if (grants.length == 0) return;

        // Only the first entry is read, because every request here asks for a single permission.
        if (grants[0] == PackageManager.PERMISSION_GRANTED) {
            if (isResumed())
                advanceToNextPermission();
        } else {
            // Permanently denied: send the user to the app's system settings instead
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                // The button keeps opening settings until onResume sees the grant and calls
                // advanceToNextPermission, which restores the request listener.
                binding.actionButton.setOnClickListener(v -> {
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settings.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
                    startActivity(settings);
                });
            }
        }
    }

    public final void advanceToNextPermission() {
        // The index moves forward before the bound check, so passing the last step leads to
        // navigateNext.
        currentIndex++;

        if (currentIndex < pendingPermissions.size()) {
            showPermissionText();
            binding.actionButton.setOnClickListener(v -> requestCurrentPermission());
        } else {
            navigateNext();
        }
    }

    public final void navigateNext() {
        navigate(R.id.to_call_filter, popUpToOptions(R.id.permission_screen, true));
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCallScreeningRoleHeld(Context context) {
        // Below Q the role does not exist, so it counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;
        RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
        return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
    }

    /**
     * Runs the same three checks as collectMissingPermissions and is true only when none of them
     * would be collected. Because it is static, it needs no fragment instance.
     */
    public static boolean hasAllPermissions(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_CONTACTS) &&
                isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) &&
                isCallScreeningRoleHeld(context);
    }
}
