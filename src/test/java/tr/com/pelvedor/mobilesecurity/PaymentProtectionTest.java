/*
 * Tests payment protection across its screens, its services and its worker. setUp seeds an
 * ElvaLin_Db database at version 7 holding one signature and resets ElvaLinModule so that database
 * is loaded. It also activates a Google subscription for a day, enables payment protection, grants
 * location and overlays, and adds one usage-stats entry. install() registers a fake package whose
 * apk is a small cache file with chosen content, so a package is clean or infected by what that
 * file holds. await() and openFromLauncher() poll the main looper, and the latter follows the
 * launcher through SecurePaymentScanActivity to whatever screen the check starts next.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.elvalin.deepblack.ElvaLinModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import tr.com.pelvedor.mobilesecurity.fragments.InformationFragment;
import tr.com.pelvedor.mobilesecurity.fragments.ManageProtectionFragment;
import tr.com.pelvedor.mobilesecurity.fragments.PaymentPermissionFragment;
import tr.com.pelvedor.mobilesecurity.fragments.PaymentProtectionFragment;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.AppUsageTrackerService;
import tr.com.pelvedor.mobilesecurity.services.FinanceCheckWorker;

@RunWith(RobolectricTestRunner.class)
public class PaymentProtectionTest {
    /**
     * The tests expect this package to be picked for protection, while org.example.notes is not.
     */
    static final String BANK = "com.garanti.cepsubesi";
    private BaseApplication app;
    private ElvaLinSettings settings;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared so settings saved by another test are not reused.
        ElvaLinSettings.instance = null;
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        File db = new File(app.getFilesDir(), "ElvaLin_Db");
        db.mkdirs();
        Files.write(new File(db, "version").toPath(), "7 1700000000\n".getBytes());
        // The pattern written here is what the infected apks in the threat tests contain, reported
        // as Test.Marker.
        Files.write(new File(db, "signatures.db").toPath(), "Test.Marker\tMARKER-7F3A\n".getBytes());
        // Resetting the module makes it reload the database just written rather than keep an
        // earlier one.
        ElvaLinModule.resetInstance(app);
        settings = ElvaLinSettings.getInstance();
        settings.setInstallationFinished(true);
        settings.setActiveLicenseSource("GOOGLE");
        settings.setGoogleSubActive(true);
        // The expiry is 86,400,000 ms, or 24 hours, after now.
        settings.setGoogleSubExpireDate(System.currentTimeMillis() + 86400000L);
        settings.setPaymentProtection(true);
        settings.setPaymentProtectionInfoAccepted(true);
        settings.setPaymentFirstRun(true);
        settings.saveAll();
        // Location is granted by default; the permission test denies it again to see it asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        long now = System.currentTimeMillis();
        // The usage-stats service gets a daily entry for this app's own package, spanning the last
        // second.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(app.getPackageName()).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
    }

    /**
     * Writes content to <pkg>.apk in the cache and points sourceDir at it, so anything reading the
     * apk reads that text; a MAIN/LAUNCHER filter on a .Main activity makes the package show up in
     * launcher queries.
     */
    private void install(String pkg, String label, String content) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), content.getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper after each sleep; the
     * final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app's navigation graph in a plain activity, starting at the given screen. */
    private static NavHostFragment navHost(ActivityController<AppCompatActivity> host, int start) {
        NavHostFragment nav = new NavHostFragment();
        // commitNow attaches the fragment at once, so its NavController can be used on the next
        // line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, nav).commitNow();
        NavGraph graph = nav.getNavController().getNavInflater().inflate(R.xml.nav_graph);
        // Overriding the start destination lets a test begin at any screen of the graph.
        graph.setStartDestination(start);
        nav.getNavController().setGraph(graph);
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }

    /** Opens a protected app from the secure launcher and returns the check screen's next screen. */
    private Intent openFromLauncher() throws Exception {
        SecureLauncherActivity launcher = Robolectric.buildActivity(SecureLauncherActivity.class).setup().get();
        // A RecyclerView creates no children until it is measured and laid out, so without these
        // calls getChildAt(0) would be null.
        launcher.binding.appList.measure(0, 0);
        launcher.binding.appList.layout(0, 0, 1000, 1000);
        launcher.binding.appList.getChildAt(0).performClick();
        // The first app in the list is clicked; its intent must carry the chosen package as
        // APP_PACKAGE.
        Intent scan = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BANK, scan.getStringExtra("APP_PACKAGE"));
        SecurePaymentScanActivity check = Robolectric.buildActivity(SecurePaymentScanActivity.class, scan).setup().get();
        await(() -> {
            // Each poll advances the clock 500 ms so the check screen's delayed steps run until it
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return check.isFinishing();
        });
        return shadowOf(check).getNextStartedActivity();
    }

    @Test
    public void bankingAppsChosenInPaymentProtectionAreListedBySecureLauncher() throws Exception {
        install(BANK, "Bank", "clean");
        install("org.example.notes", "Notes", "clean");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PaymentProtectionFragment fragment = new PaymentProtectionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The adapter is set only once the fragment has loaded the installed apps.
        await(() -> fragment.adapter != null);

        // Of the two installed apps, only BANK was chosen.
        assertEquals(Collections.singleton(BANK), settings.getSelectedApps());
        SecureLauncherActivity launcher = Robolectric.buildActivity(SecureLauncherActivity.class).setup().get();
        assertEquals(1, launcher.adapter.getItemCount());
        assertEquals("Bank", launcher.adapter.getItems().get(0).getLabel());
    }

    @Test
    public void permissionSetupAsksForWhatIsMissingThenShowsTheInformation() {
        settings.setPaymentProtectionInfoAccepted(false);
        // With info unaccepted and location denied, the permission screen must ask for location
        // first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        NavHostFragment nav = navHost(host, R.id.payment_permission_fragment);
        PaymentPermissionFragment permission = (PaymentPermissionFragment) nav.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals(app.getString(R.string.location_permission_title), permission.binding.permissionTitleText.getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming lets the fragment check permissions again now that location is
        // granted.
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing missing, navigation moves on to the ONBOARDING destination showing
        // InformationFragment.
        assertEquals(R.id.ONBOARDING, nav.getNavController().getCurrentDestination().getId());
        assertTrue(nav.getChildFragmentManager().getPrimaryNavigationFragment() instanceof InformationFragment);
    }

    @Test
    public void anAppPickedInManageProtectionIsSavedAndListed() throws Exception {
        install("org.example.wallet", "Wallet", "clean");
        settings.setPaymentFirstRun(false);
        NavHostFragment nav = navHost(Robolectric.buildActivity(AppCompatActivity.class).setup(), R.id.manageProtectionFragment);
        ManageProtectionFragment manage = (ManageProtectionFragment) nav.getChildFragmentManager().getFragments().get(0);
        // Rows can only be clicked once the fragment has finished loading apps.
        await(() -> !manage.loading);

        manage.binding.protectedRecyclerView.measure(0, 0);
        manage.binding.protectedRecyclerView.layout(0, 0, 1000, 1000);
        // The only installed app is the first row, so this click picks Wallet.
        manage.binding.protectedRecyclerView.getChildAt(0).performClick();
        manage.binding.saveButton.performClick();

        assertEquals(Collections.singleton("org.example.wallet"), settings.getSelectedApps());
        assertEquals(R.id.protectionFragment, nav.getNavController().getCurrentDestination().getId());
        // Idling creates the fragment shown after saving, before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        PaymentProtectionFragment list = (PaymentProtectionFragment) nav.getChildFragmentManager().getPrimaryNavigationFragment();
        await(() -> list.adapter != null);
        assertEquals("Wallet", list.adapter.getItems().get(0).getLabel());
    }

    @Test
    public void openingACleanProtectedAppLaunchesItAndStartsTheTracker() throws Exception {
        install(BANK, "Bank", "clean");
        settings.setSelectedApps(new HashSet<>(Collections.singleton(BANK)));

        Intent next = openFromLauncher();
        // The launch intent may name the app by package or by component, so either is accepted.
        assertEquals(BANK, next.getPackage() != null ? next.getPackage() : next.getComponent().getPackageName());
        // The tracker service must be started for the same package being opened.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(service ->
                service.getComponent().getClassName().equals(AppUsageTrackerService.class.getName())
                        && BANK.equals(service.getStringExtra("APP_PACKAGE"))));
    }

    @Test
    public void aThreatFoundShowsMalwareDetectedActivity() throws Exception {
        install(BANK, "Bank", "clean");
        // BANK itself is clean; the threat lies in another installed app, so the check covers more
        // than the app being opened.
        install("org.example.bad", "Bad", "head MARKER-7F3A tail");
        settings.setSelectedApps(new HashSet<>(Collections.singleton(BANK)));

        Intent next = openFromLauncher();
        assertEquals(MalwareDetectedActivity.class.getName(), next.getComponent().getClassName());
        MalwareDetectedActivity alert = Robolectric.buildActivity(MalwareDetectedActivity.class, next).setup().get();
        LinearLayout list = alert.findViewById(R.id.threat_list);
        assertEquals(1, list.getChildCount());
        // Each threat row begins with the signature name from the seeded database.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Test.Marker"));
    }

    @Test
    public void theTrackerChecksAProtectedAppSeenInFrontAndRaisesTheAlert() throws Exception {
        install(BANK, "Bank", "clean");
        install("org.example.bad", "Bad", "head MARKER-7F3A tail");
        settings.setSelectedApps(new HashSet<>(Collections.singleton(BANK)));
        long now = System.currentTimeMillis();
        // This entry shows BANK used just now, which is what the tracker reacts to.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(BANK).setFirstTimeStamp(now - 500).setLastTimeStamp(now).setLastTimeUsed(now).build());

        ServiceController<AppUsageTrackerService> tracker = Robolectric.buildService(AppUsageTrackerService.class).create().startCommand(0, 1);

        Intent[] alert = new Intent[1];
        try {
            // Robolectric removes an intent from the started queue when it is read, so the first
            // non-null one is kept in the array and not read again.
            await(() -> alert[0] != null || (alert[0] = shadowOf(tracker.get()).getNextStartedActivity()) != null);
        } finally {
            // The service is destroyed even when the wait fails.
            tracker.destroy();
        }
        assertEquals(MalwareDetectedActivity.class.getName(), alert[0].getComponent().getClassName());
        // Neither root nor network is flagged here, so the alert comes from the threat. (The list
        // itself is cleared after the start: a device parcels it first, Robolectric does not.)
        assertEquals(BANK, alert[0].getStringExtra("APP_PACKAGE"));
        // Both extras default to true, so a missing extra fails the assert as well.
        assertFalse(alert[0].getBooleanExtra("IS_DEVICE_ROOTED", true) || alert[0].getBooleanExtra("IS_NETWORK_THREAT", true));
    }

    @Test
    public void financeCheckWorkerClassifiesInstalledAppsWithTheJsonList() throws Exception {
        install(BANK, "Bank", "clean");
        install("org.example.notes", "Notes", "clean");
        // Parameters are built by hand with empty input and a single-thread executor so doWork can
        // be called directly and synchronously.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null);

        ListenableWorker.Result result = new FinanceCheckWorker(app, params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        // The worker must pick BANK and leave org.example.notes unselected.
        assertEquals(Collections.singleton(BANK), settings.getSelectedApps());
    }
}
