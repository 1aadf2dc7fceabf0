/*
 * Shows the license key entry screen: an input that may be pre-filled, an activate button and a
 * buy button that opens the license web page. Activate trims the key and flags an empty input on
 * the field itself. Otherwise it builds a LicenseRequest with the stored IMEI and passes it to
 * LicenseChecker together with a LicenseKeyCallback. That callback reports back through showDialog
 * or navigation. The single dialog field holds the most recent dialog, so a new one or the view's
 * teardown can dismiss the old one first.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import app.model.LicenseRequest;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.LicenseCallback;
import unnamed.LicenseChecker;
import unnamed.LicenseKeyBinding;

public class LicenseKeyFragment extends BaseFragment {

    public LicenseKeyBinding binding;
    public ActionBar actionBar;

    /**
     * Set only by showDialog. It is kept so that the next showDialog call or onDestroyView can
     * dismiss a dialog that is still showing.
     */
    public AlertDialog dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LicenseKeyBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the binding is dropped, so it does not outlive the view
        // it was shown over.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The binding is cleared so the destroyed view tree is not held. showDialog never touches
        // the binding, so a late license result can still reach it safely.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, not only the home button, triggers navigateUp before the default
        // handling runs.
        navigateUp();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        binding.content.inputContainer.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_license_input));
        binding.content.activateButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_activate_button));
        binding.content.buyLicenseButton.setBackground(AppCompatResources.getDrawable(requireContext().getApplicationContext(), R.drawable.bg_buy_license_button));
        // An optional "licenseKey" argument pre-fills the input. If the bundle exists but has no
        // such key, the text is set to null.
        Bundle args = getArguments();
        if (args != null) {
            binding.content.licenseKeyInput.setText(args.getString("licenseKey"));
        }
        binding.content.activateButton.setOnClickListener(v -> {
            // Trimming makes a whitespace-only entry count as empty. For example, "   " becomes ""
            // and gets the field error instead of a request.
            String licenseKey = binding.content.licenseKeyInput.getText().toString().trim();
            if (TextUtils.isEmpty(licenseKey)) {
                binding.content.licenseKeyInput.setError(getString(R.string.error_empty_license_key));
                binding.content.licenseKeyInput.requestFocus();
                return;
            }
            // Clears any error left from an earlier empty attempt before the request goes out.
            binding.content.licenseKeyInput.setError(null);
            // The request pairs the key with the IMEI held in ElvaLinSettings.
            LicenseRequest request = new LicenseRequest(licenseKey, ElvaLinSettings.getInstance().getImei());
            LicenseCallback callback = new LicenseKeyCallback(LicenseKeyFragment.this);
            // The result does not come back here. It arrives later in LicenseKeyCallback, which
            // calls back into this fragment.
            LicenseChecker.checkLicense(requireActivity(), request, callback);
        });
        binding.content.buyLicenseButton.setOnClickListener(v -> openLicenseWebsite());
    }

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        }
        binding.toolbar.setNavigationOnClickListener(v -> navigateUp());
    }

    public final void openLicenseWebsite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.license_url))));
    }

    public final void showDialog(String title, String content) {
        // A license result can arrive after the fragment has been detached. Without this guard,
        // requireContext would throw an IllegalStateException.
        if (!isAdded()) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(content).setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).create();
        // The window can be null, so the custom dialog background is applied only when it exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }
        dialog.show();
    }


}
