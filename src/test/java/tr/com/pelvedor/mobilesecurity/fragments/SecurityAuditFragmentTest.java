/*
 * Installs three packages into the shadow package manager: one set as active device admin, one
 * granted SMS reading and one with nothing. It then opens the security audit screen and checks its
 * per-category app counts and the detail list for the SMS category. setUp refreshes the scanner
 * cache before installing, so the scan sees these packages. A second test withdraws Wi-Fi state
 * access so a device check throws, and checks the screen still shows every device tile and counts
 * apps.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;
import unnamed.AppInfo;
import unnamed.AppItem;
import unnamed.CachedAppScanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityAuditFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CachedAppScanner.refresh();
        install("com.example.admin", "Admin Tool");
        install("com.example.sms", "Sms Reader", Manifest.permission.READ_SMS);
        install("com.example.plain", "Plain App");
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName("com.example.admin", "com.example.admin.Receiver"));
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("uninstall_guide_shown", true).commit();
    }

    /**
     * Builds a minimal PackageInfo with the given label. Each permission passed in is both
     * requested and marked granted, because the flags array is filled index by index with
     * REQUESTED_PERMISSION_GRANTED. With no permissions, both arrays are empty.
     */
    private void install(String pkg, String label, String... granted) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.requestedPermissions = granted;
        pi.requestedPermissionsFlags = new int[granted.length];
        for (int i = 0; i < granted.length; i++) pi.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Waits up to about five seconds for the screen's showCached flag to turn true. It does not
     * assert, so a timeout shows up later as wrong counts.
     */
    private static SecurityAuditFragment loadedAudit(NavHost host) throws Exception {
        SecurityAuditFragment audit = (SecurityAuditFragment) host.current();
        for (int i = 0; i < 500 && !audit.showCached; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return audit;
    }

    @Test
    public void auditCountsAppsPerCategoryAndDetailListsThem() throws Exception {
        NavHost host = NavHost.start(R.id.securityAuditFragment);
        SecurityAuditFragment audit = loadedAudit(host);
        List<Integer> counts = new ArrayList<>();
        for (AppItem item : audit.appItems) counts.add(item.getCount());
        // 7 device admin, 8 billing, 9 location, 10 phone state, 11 sensitive data, 12 mic/camera,
        // 13 SMS, 14 contacts, 15 accessibility, 16 overlay
        assertEquals(List.of(1, 0, 0, 0, 0, 0, 1, 0, 0, 0), counts);

        // Index 6 is the SMS category, seventh in the list above.
        audit.openDetail(audit.appItems.get(6), "APP_MONITORING");
        shadowOf(Looper.getMainLooper()).idle();
        AppListFragment detail = (AppListFragment) host.current();
        List<String> listed = new ArrayList<>();
        // The detail screen lists the package names in that category, here only the SMS reader.
        for (AppInfo info : detail.listController.adapter.getCurrentList()) listed.add(info.packageName);
        assertEquals(List.of("com.example.sms"), listed);
        assertEquals(app.getString(R.string.sms_apps_title), detail.binding.itemNameText.getText().toString());
    }

    @Test
    public void aFailingDeviceCheckKeepsEveryTileAndStillCountsTheApps() throws Exception {
        // Without this permission the Wi-Fi check throws.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
        SecurityAuditFragment audit = loadedAudit(NavHost.start(R.id.securityAuditFragment));
        // All six device tiles remain even though one check failed.
        assertEquals(6, audit.deviceItems.size());
        // The SMS category still counts one app despite the failed device check.
        assertEquals(1, audit.appItems.get(6).getCount());
    }
}
