/*
 * Shows an about screen. It inflates a view binding and installs the binding's toolbar as the
 * activity's support action bar with a back arrow. It then fills in the installed version name,
 * two buttons that open web pages whose addresses come from string resources, and the time of the
 * last scan. setUpActionBar runs from onViewCreated, after onCreateView has set the binding it
 * reads. onDestroyView drops the binding so the views are not kept after the view hierarchy is
 * gone.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.AboutBinding;
import unnamed.BaseFragment;
import unnamed.TextUtils2;

public class AboutFragment extends BaseFragment {

    public AboutBinding binding;
    public ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = AboutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    public final void setUpActionBar() {
        // The cast requires the host activity to be an AppCompatActivity; any other activity makes
        // this throw ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        actionBar = activity.getSupportActionBar();

        // getSupportActionBar may return null, in which case the title, home and indicator
        // settings are skipped, but the navigation click listener below is still set.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        }

        binding.toolbar.setNavigationOnClickListener(v -> navigateBack());
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        setUpActionBar();

        PackageInfo packageInfo;
        try {
            // Flags of 0 ask only for basic package data, which is enough for versionName.
            packageInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning here leaves the version text, both link buttons and the last scan text
            // unset.
            return;
        }

        String versionName = packageInfo.versionName;
        // For example, a "Version" resource and a versionName of "1.2" give "Version: 1.2".
        String versionText = String.format("%s: %s", getResources().getString(R.string.version), versionName);
        binding.content.versionText.setText(versionText);

        binding.content.websiteButton.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_url)))));
        binding.content.privacyPolicyButton.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)))));

        // The last scan time from the settings singleton is formatted with the pattern in the
        // date_time_format resource, then joined to its label in the same "label: value" form.
        binding.content.lastScanText.setText(String.format("%s: %s", getResources().getString(R.string.last_scan), TextUtils2.formatTimestamp(ElvaLinSettings.getInstance().getLastScanTime(), getString(R.string.date_time_format))));
    }
}
