/*
 * Acts as a gate in front of a grid of the apps chosen in settings. onCreate runs five checks in a
 * fixed order: installation finished, license valid, payment protection on, permissions held and
 * protection info accepted. The first failing check opens MainContentActivity at a matching screen
 * and finishes this activity. Only when every check passes does setupUi build the window and fill
 * the grid through loadInstalledApps.
 */
package tr.com.pelvedor.mobilesecurity;

import android.Manifest;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.PaymentAppItem;
import unnamed.LauncherBinding;
import unnamed.AppListAdapter;

public class SecureLauncherActivity extends Activity {
    public ElvaLinSettings settings;
    public LauncherBinding binding;
    public AppListAdapter adapter;

    /**
     * Each redirect is followed by return, so setupUi runs only after all five checks pass. A
     * missing permission and unaccepted protection info both lead to the same payment permission
     * target.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = ElvaLinSettings.getInstance();
        if (!settings.isInstallationFinished()) {
            openMain();
            return;
        }
        if (!settings.isLicenseValid()) {
            openLicense();
            return;
        }
        if (!settings.isPaymentProtection()) {
            openPaymentProtectionDialog();
            return;
        }
        if (!checkPermissions()) {
            openPaymentPermission();
            return;
        }
        if(!settings.isPaymentProtectionInfoAccepted()) {
            openPaymentPermission();
            return;
        }
        setupUi();
    }

    /**
     * Returns true only when fine location is granted, usage access yields data and drawing over
     * other apps is allowed. It stops at the first check that fails.
     */
    public final boolean checkPermissions() {
        // Check location permission first
        if (!isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        if (!hasUsageAccess()) {
            return false;
        }
        if (!Settings.canDrawOverlays(this)) {
            return false;
        }
        return true;
    }

    /**
     * Builds one item per package from settings.getSelectedApps, with label and icon taken from
     * PackageManager. A package that cannot be resolved, for example one uninstalled after it was
     * selected, is logged and skipped, so the list can be shorter than the selection or empty.
     */
    public final List<PaymentAppItem> loadInstalledApps() {
        List<PaymentAppItem> apps = new ArrayList<>();

        // Sadece seçili uygulamaları ekle
        for (String packageName : settings.getSelectedApps()) {

            try {
                String label = getPackageManager()
                        .getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0))
                        .toString();
                Drawable icon = getPackageManager().getApplicationIcon(packageName);
                apps.add(new PaymentAppItem(label, icon, packageName, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uygulama listesini etikete göre sırala.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Both branches order labels with String.compareTo, which is case sensitive, so "Zeta"
            // sorts before "alpha". List.sort and Comparator.comparing are used only from Android
            // N, where they are available.
            apps.sort(Comparator.comparing(PaymentAppItem::getLabel));
        } else {
            Collections.sort(apps,(app1, app2) -> app1.getLabel().compareTo(app2.getLabel()));
        }

        return apps;
    }

    /**
     * Usage access is inferred rather than read. Stats are queried over the last seven days (1000
     * * 3600 * 24 * 7 = 604,800,000 ms), and an empty answer counts as no access, so a device with
     * no recorded usage that week is also treated as denied.
     */
    public final boolean hasUsageAccess() {
        UsageStatsManager usm = (UsageStatsManager)getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                time - 1000L * 3600 * 24 * 7,
                time
        );
        return !stats.isEmpty();
    }

    /**
     * Makes the window a transparent, undimmed panel with no title, as wide as the screen and as
     * tall as its content. requestWindowFeature must come before setContentView, because Android
     * rejects feature requests once content is set.
     */
    public final void setupUi() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        binding = LauncherBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.appList.setLayoutManager(new GridLayoutManager(this, 4));

        // The adapter is created only when there is something to show, so adapter stays null when
        // the selection yields no apps.
        List<PaymentAppItem> installedApps = loadInstalledApps();
        if (installedApps.isEmpty()) {
            binding.appList.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.appList.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
            adapter = new AppListAdapter(this, installedApps, "SecureLauncher", null);
            binding.appList.setAdapter(adapter);
        }

        // Both the button and the empty view lead to protection management, where the app
        // selection that feeds this grid is managed.
        binding.actionButton.setOnClickListener(v -> openManageProtection());
        binding.emptyView.setOnClickListener(v -> openManageProtection());
    }

    /**
     * Unlike the other redirects, this one leaves out FLAG_ACTIVITY_CLEAR_TASK, so only the
     * activities above an existing MainContentActivity are cleared, not the whole task.
     */
    public final void openManageProtection() {
        Intent intent = new Intent(this, MainContentActivity.class);
        intent.putExtra("navigate_target", "manage_protection");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public final boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * navigate_target tells MainContentActivity which screen to show. CLEAR_TASK makes the started
     * activity the only one in its task, and finish removes this launcher either way.
     */
    public final void openLicense() {
        Intent intent = new Intent(this, MainContentActivity.class);
        intent.putExtra("navigate_target", "license");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    
    public final void openMain() {
        Intent intent = new Intent(this, MainContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Uses a different pair of extras from navigate_target: a flag that asks for the
     * enable-feature dialog, and the feature that dialog is for.
     */
    public final void openPaymentProtectionDialog() {
        Intent intent = new Intent(this, MainContentActivity.class);
        intent.putExtra("showEnableFeatureDialog", true);
        intent.putExtra("featureType", "payment_protection");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public final void openPaymentPermission() {
        Intent intent = new Intent(this, MainContentActivity.class);
        intent.putExtra("navigate_target", "payment_permission");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
