/*
 * Shows the user page: the signed-in account or a guest layout, an optional trial countdown, and
 * entries that navigate to login, settings, help and about or open the website. Once the view
 * exists it styles the buttons and card, wires the listeners, then calls checkLicenseStatus. That
 * call either refreshes the views at once or starts a key licence check whose UserLicenseCallback
 * refreshes them later on the UI thread. Everything shown is read from the ElvaLinSettings
 * singleton, which sign-out clears and saves before redrawing.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import app.model.LicenseRequest;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.FragmentUserPageBinding;
import unnamed.LicenseChecker;
import unnamed.TextUtils2;

public class UserPageFragment extends BaseFragment {
    public FragmentUserPageBinding binding;
    /**
     * Set by updateLicenseViews to whether both a mail password and a mail address are stored; it
     * does not look at the licence key.
     */
    public boolean licensed;
    public ActionBar actionBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentUserPageBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Releases the binding along with the view, so code that touches binding is only meant to
        // run between onCreateView and here.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();

        Context context = requireContext().getApplicationContext();

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.bg_rounded_button);
        binding.content.logoutButton.setBackground(drawable);
        binding.content.loginButton.setBackground(drawable);

        Drawable cardBg = AppCompatResources.getDrawable(context, R.drawable.bg_license_card);
        binding.content.licenseCard.setBackground(cardBg);

        // Sign out: clear the user and, if present, the stored licence key
        binding.content.logoutButton.setOnClickListener(v -> {
            ElvaLinSettings.getInstance().setMailPassword("");
            ElvaLinSettings.getInstance().setMailAddress("");
            if (!TextUtils2.isEmpty(ElvaLinSettings.getInstance().getLicense())) {
                ElvaLinSettings.getInstance().setLicense("");
                ElvaLinSettings.getInstance().setLicenseKeyActivated(false);
                ElvaLinSettings.getInstance().setKeyLicenseExpireDate(0);
            }
            // saveAll persists the cleared values, then updateLicenseViews re-reads settings to
            // redraw the page from them.
            ElvaLinSettings.getInstance().saveAll();
            updateLicenseViews();
        });

        binding.content.buyLicenseButton.setOnClickListener(v -> Toast.makeText(requireContext(), "Buy license Action", Toast.LENGTH_SHORT).show());

        // Each navigation passes the current destination id along with the action id to the
        // inherited navigate helper.
        binding.content.loginButton.setOnClickListener(v -> navigate(R.id.action_user_to_login, getCurrentDestinationId()));
        binding.content.settingsItem.setOnClickListener(v -> navigate(R.id.action_user_to_settings, getCurrentDestinationId()));
        binding.content.helpItem.setOnClickListener(v -> navigate(R.id.action_user_to_help, getCurrentDestinationId()));
        binding.content.aboutItem.setOnClickListener(v -> navigate(R.id.action_user_to_about, getCurrentDestinationId()));
        binding.content.websiteItem.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website_url)))));

        checkLicenseStatus();
        // Registered against the view lifecycle owner, so the back handler is removed with the
        // view. System back goes to navigateBack, like the toolbar arrow.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow; it is handled as back and consumed by returning
        // true.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        binding.toolbar.setNavigationOnClickListener(v -> navigateBack());
    }

    public final void checkLicenseStatus() {
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        // Reloads first so values saved elsewhere since the last read are seen.
        settings.reload();

        String licenseType = settings.getActiveLicenseSource();
        long now = System.currentTimeMillis();

        // A key licence that has not expired yet is verified again before the views are updated
        if ("KEY".equals(licenseType) && settings.isLicenseActive() && settings.getKeyLicenseExpireDate() > now && !TextUtils2.isEmpty(settings.getLicense())) {
            String imei = settings.getImei();
            LicenseRequest request = new LicenseRequest(settings.getLicense(), imei);
            // The views are refreshed by UserLicenseCallback once the check reports back, on
            // either outcome; this branch does not refresh them itself.
            LicenseChecker.checkLicense(requireActivity(), request, new UserLicenseCallback(this));
        } else {
            // Any other source, an inactive or expired key, or an empty licence refreshes the
            // views straight away from the stored settings.
            updateLicenseViews();
        }
    }

    /**
     * Reads settings without reloading them and needs a live binding. It recomputes licensed and
     * sets each view's visibility for the signed-in or guest state.
     */
    private void updateLicenseViews() {
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        licensed = !TextUtils2.isEmpty(settings.getMailPassword()) && !TextUtils2.isEmpty(settings.getMailAddress());

        if (licensed) {
            binding.content.userInfoLayout.setVisibility(View.VISIBLE);
            binding.content.guestInfoLayout.setVisibility(View.INVISIBLE);
            binding.content.userNameText.setVisibility(View.VISIBLE);
            binding.content.loginButton.setVisibility(View.INVISIBLE);
            binding.content.logoutButton.setVisibility(View.VISIBLE);
            String emailUser = settings.getMailAddress();
            if (!TextUtils2.isEmpty(emailUser)) {
                binding.content.userNameText.setText(emailUser);
                // The avatar shows the address's first character in upper case, so an address
                // starting with 'k' shows 'K'.
                String result = emailUser.substring(0, 1).toUpperCase();
                binding.content.avatarLetterText.setText(result);
            }
        } else {
            // INVISIBLE keeps the hidden views' space in the layout, unlike the GONE used for the
            // trial row.
            binding.content.userInfoLayout.setVisibility(View.INVISIBLE);
            binding.content.guestInfoLayout.setVisibility(View.VISIBLE);
            binding.content.userNameText.setVisibility(View.INVISIBLE);
            binding.content.loginButton.setVisibility(View.VISIBLE);
            binding.content.logoutButton.setVisibility(View.INVISIBLE);
        }

        if (settings.isTrial()) {
            // diff truncates toward zero: with 36 hours left, 129600000 / 86400000 gives 1 day,
            // and 12 hours after expiry gives 0 rather than -1.
            long now = System.currentTimeMillis();
            // Whole days left until the trial ends
            long diff = (settings.getTrialExpiry() - now) / (24 * 60 * 60 * 1000);
            binding.content.trialLayout.setVisibility(View.VISIBLE);
            binding.content.trialDaysText.setText(getResources().getString(R.string.trial_days_left, diff));
        } else {
            binding.content.trialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static bridge that lets UserLicenseCallback reach the private updateLicenseViews. Callers
     * must be on the UI thread, which the callback ensures through runOnUi.
     */
    public static void callUpdateLicenseViews(UserPageFragment fragment) {
        fragment.updateLicenseViews();
    }
}
