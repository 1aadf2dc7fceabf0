/*
 * Binds the settings screen's switches and rows to the ElvaLinSettings singleton and saves all
 * settings after each change. Real-time protection, start-at-boot and vulnerability prevention
 * need an active license; without one the switch ends up off and the premium screen opens, while
 * the test-versions, background and default-settings toggles save without that check. Each of
 * these settings has a row listener and a switch listener, and a switch listener runs after the
 * switch has already flipped itself, so the two work out the target state differently. Turning
 * protection off takes the file-watcher service out of the foreground, and turning it on may start
 * that service.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import tr.com.pelvedor.mobilesecurity.R;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.BaseFragment;
import unnamed.BoolSetter;
import unnamed.ContentBinding;

public class SettingsFragment extends BaseFragment {

    public ContentBinding binding;
    public ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ContentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupActionBar();

        // Handle system back button
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The callback is tied to the view lifecycle owner, so it only handles back
                // presses while this view exists.
                navigateBack();
            }
        });

        // Each switch starts from the stored setting.
        binding.content.protectionSwitch.setChecked(ElvaLinSettings.getInstance().isRealTimeProtection());
        // The switch has already toggled itself; restore it and pass on the current state
        binding.content.protectionSwitch.setOnClickListener(v -> {
                    boolean currentState = !binding.content.protectionSwitch.isChecked();
                    binding.content.protectionSwitch.setChecked(currentState);
                    // onMainSwitchChanged takes the state before the tap: true turns protection
                    // off, and false tries to turn it on.
                    onMainSwitchChanged(currentState);
                }
        );
        // A row tap doesn't flip the switch, so its checked state is already the state before the
        // tap.
        binding.content.protectionRow.setOnClickListener(v -> onMainSwitchChanged(binding.content.protectionSwitch.isChecked()));

        binding.content.startAtBootSwitch.setChecked(ElvaLinSettings.getInstance().isStartAtBoot());
        // The row inverts the switch to get the next state, while the switch listener below reads
        // the value it has already flipped to; both then pass through the license check in
        // toggleSwitch.
        binding.content.startAtBootRow.setOnClickListener(
                v -> toggleSwitch(binding.content.startAtBootSwitch,
                        !binding.content.startAtBootSwitch.isChecked(),
                        state -> ElvaLinSettings.getInstance().setStartAtBoot(state), null
                )
        );
        binding.content.startAtBootSwitch.setOnClickListener(
                v -> toggleSwitch(binding.content.startAtBootSwitch,
                        binding.content.startAtBootSwitch.isChecked(),
                        state -> ElvaLinSettings.getInstance().setStartAtBoot(state), null
                )
        );

        binding.content.vulnerabilitySwitch.setChecked(ElvaLinSettings.getInstance().isVulnerabilityPrevention());
        binding.content.vulnerabilityRow.setOnClickListener(
                v -> toggleSwitch(binding.content.vulnerabilitySwitch,
                        !binding.content.vulnerabilitySwitch.isChecked(),
                        state -> ElvaLinSettings.getInstance().setVulnerabilityPrevention(state), null
                )
        );
        binding.content.vulnerabilitySwitch.setOnClickListener(
                v -> toggleSwitch(binding.content.vulnerabilitySwitch,
                        binding.content.vulnerabilitySwitch.isChecked(),
                        state -> ElvaLinSettings.getInstance().setVulnerabilityPrevention(state), null
                )
        );

        binding.content.threatProtectionRow.setOnClickListener(v -> navigate(R.id.THREAT_PROTECTION, navOptions()));

        binding.content.testVersionsSwitch.setChecked(ElvaLinSettings.getInstance().isTestVersionsEnabled());
        // No license check here: the row flips the switch itself and then saves whatever the
        // switch now shows.
        binding.content.testVersionsRow.setOnClickListener(
                v -> {
                    binding.content.testVersionsSwitch.setChecked(!binding.content.testVersionsSwitch.isChecked());
                    ElvaLinSettings.getInstance().setTestVersionsEnabled(binding.content.testVersionsSwitch.isChecked());
                    ElvaLinSettings.getInstance().saveAll();
                }
        );
        // The switch has already flipped on click, so its checked value is saved as is.
        binding.content.testVersionsSwitch.setOnClickListener(
                v -> {
                    ElvaLinSettings.getInstance().setTestVersionsEnabled(binding.content.testVersionsSwitch.isChecked());
                    ElvaLinSettings.getInstance().saveAll();
                }
        );

        binding.content.backgroundSwitch.setChecked(ElvaLinSettings.getInstance().isStayActiveInBackground());
        binding.content.backgroundRow.setOnClickListener(
                v -> {
                    binding.content.backgroundSwitch.setChecked(!binding.content.backgroundSwitch.isChecked());
                    ElvaLinSettings.getInstance().setStayActiveInBackground(binding.content.backgroundSwitch.isChecked());
                    ElvaLinSettings.getInstance().saveAll();
                }
        );
        binding.content.backgroundSwitch.setOnClickListener(
                v -> {
                    ElvaLinSettings.getInstance().setStayActiveInBackground(binding.content.backgroundSwitch.isChecked());
                    ElvaLinSettings.getInstance().saveAll();
                }
        );

        // Notification settings
        binding.content.notificationSettingsRow.setOnClickListener(v -> openNotificationSettings());
        // Runs on every view creation, so stored protection being off also clears the foreground
        // flag and the service's foreground state.
        updateForegroundService();

        binding.content.defaultSettingsSwitch.setChecked(ElvaLinSettings.getInstance().isDefaultSettings());
        binding.content.defaultSettingsRow.setOnClickListener(
                v -> {
                    binding.content.defaultSettingsSwitch.setChecked(!binding.content.defaultSettingsSwitch.isChecked());
                    ElvaLinSettings.getInstance().setDefaultSettings(binding.content.defaultSettingsSwitch.isChecked());
                    ElvaLinSettings.getInstance().saveAll();
                }
        );
        binding.content.defaultSettingsSwitch.setOnClickListener(
                v -> {
                    ElvaLinSettings.getInstance().setDefaultSettings(binding.content.defaultSettingsSwitch.isChecked());
                    ElvaLinSettings.getInstance().saveAll();
                }
        );
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    private void setupActionBar() {
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        // The toolbar becomes the activity's action bar, so the home button reaches
        // onOptionsItemSelected as well as the navigation listener.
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

    /**
     * The setting is saved before updateForegroundService, which reads it to decide whether to
     * stop the foreground service. The file watcher is started only when enabling, the foreground
     * flag is set and no watcher exists yet.
     */
    public final void setProtectionEnabled(boolean enabled) {
        binding.content.protectionSwitch.setChecked(enabled);
        ElvaLinSettings.getInstance().setRealTimeProtection(enabled);
        ElvaLinSettings.getInstance().saveAll();
        updateForegroundService();

        if (enabled) {
            if (ElvaLinSettings.getInstance().isForegroundServiceEnabled() && BaseApplication.getInstance().getFileWatcher()==null) {
                BaseApplication.getInstance().ensureFileWatcherService();
            }
        }
    }

    public final void updateForegroundService() {
        // With protection off, the service leaves the foreground
        if (!ElvaLinSettings.getInstance().isRealTimeProtection()) {
            ElvaLinSettings.getInstance().setForegroundServiceEnabled(false);
            ElvaLinSettings.getInstance().saveAll();
            Service mainService = BaseApplication.getInstance().getFileWatcher();
            if (mainService != null) {
                // Passing true also removes the service's notification.
                mainService.stopForeground(true);
            }
        }
        // The notification row is shown whatever the protection state is.
        binding.content.notificationSettingsRow.setVisibility(View.VISIBLE);
    }

    public final void onMainSwitchChanged(boolean currentlyEnabled) {
        // True means protection is being switched off, which needs no license.
        if (currentlyEnabled) {
            setProtectionEnabled(false);
            return;
        }
        if (ElvaLinSettings.getInstance().isLicenseActive()) {
            setProtectionEnabled(true);
        } else {
            // Without a license, protection stays off and the premium screen opens.
            navigate(R.id.PREMIUM, popUpToOptions(R.id.SOURCE_GET_PREMIUM, true));
        }
    }

    public final void openNotificationSettings() {
        // API 26 and later have a per-app notification settings screen; older versions open the
        // app details screen, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getApplicationContext().getPackageName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * condition receives the state to store, and extra, if given, runs after saving. Example:
     * unlicensed, turning vulnerability prevention on leaves the switch unchecked, stores nothing
     * and opens the premium screen.
     */
    public final void toggleSwitch(SwitchCompat s, boolean nextState, BoolSetter condition, Runnable extra) {
        if (ElvaLinSettings.getInstance().isLicenseActive()) {
            s.setChecked(nextState);
            condition.accept(nextState);
            ElvaLinSettings.getInstance().saveAll();
            if (extra != null) {
                extra.run();
            }
        } else {
            s.setChecked(false);
            navigate(R.id.PREMIUM, popUpToOptions(R.id.SOURCE_GET_PREMIUM, true));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button navigates back, like the toolbar and the system back button.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
