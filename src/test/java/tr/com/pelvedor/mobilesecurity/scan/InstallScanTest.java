/*
 * Robolectric tests of the install-time scan, with the engine, settings and database reset through
 * ScanPageScanTest.setUpEngine so any APK text containing MARKER-7F3A is reported as Test.Marker.
 * install() registers a package whose APK is a cache file holding the given text, then sends
 * ACTION_PACKAGE_ADDED to the service created with real-time protection on. idleUntil collects the
 * activities started in reaction, and screen() opens the scan screen only after the receiver's
 * executor has caught up. The test then checks the threat list before and after a replacing
 * removal and a real deletion.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.AppThreatListActivity;
import tr.com.pelvedor.mobilesecurity.InstalledApplicationScanActivity;
import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.UninstallApplicationActivity;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationReceiver;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;

@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {
    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so posted
     * work runs; on timeout it returns silently and leaves the caller's assertions to fail.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The APK's text decides the verdict: 'PK MARKER-7F3A' holds the signature from setUpEngine,
     * 'PK nothing here' does not. The package is installed in the shadow package manager before
     * the broadcast, so a lookup of the name made in reaction to it finds the package.
     */
    static void install(Application app, String packageName, String label, String content) throws Exception {
        File apk = ScanPageScanTest.write(new File(app.getCacheDir(), label + ".apk"), content);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The data URI uses the package: scheme with the package name, as a real package-added
        // broadcast does.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /** The install-scan screen opened by intent, once the scan is done and its result shown. */
    static InstalledApplicationScanActivity screen(Intent intent) throws Exception {
        // Waiting on the future of an empty task blocks until that task has run on the receiver's
        // executor, so work queued before it has had its turn when the executor runs tasks in
        // order.
        AppInstallationReceiver.executor.submit(() -> { }).get();
        var screen = Robolectric.buildActivity(InstalledApplicationScanActivity.class, intent).setup().get();
        // One second of simulated main-looper time lets the screen's delayed UI updates run before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void infectedInstallIsReportedListedAndDropsOutWhenUninstalled() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        // Protection is switched on and saved before the service is created, so the setting is in
        // place when the service starts.
        ElvaLinSettings.getInstance().setRealTimeProtection(true);
        ElvaLinSettings.getInstance().saveAll();
        Robolectric.buildService(AppInstallationService.class).create();

        // A clean app: its screen, opened after the scan ended, shows the result; OK closes it.
        install(app, "com.example.good", "Good", "PK nothing here");
        // A one-element array lets the lambda store the started intent, since a lambda may only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        InstalledApplicationScanActivity good = screen(opened[0]);
        assertEquals(app.getString(R.string.scan_result), good.binding.statusText.getText().toString());
        good.binding.actionButton.performClick();

        install(app, "com.example.evil", "Evil", "PK MARKER-7F3A");
        List<Intent> started = new ArrayList<>();
        // An infected install is expected to start two activities, the scan screen and the
        // uninstall prompt, in no fixed order; each one is collected as it appears until two are
        // seen.
        idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started.add(next);
            return started.size() == 2;
        });

        // Sorting by class name fixes the order: InstalledApplicationScanActivity sorts before
        // UninstallApplicationActivity, so index 0 is the scan screen and index 1 the uninstall
        // prompt.
        started.sort(java.util.Comparator.comparing(i -> i.getComponent().getClassName()));
        assertEquals(InstalledApplicationScanActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("Evil", started.get(0).getStringExtra("applicationName"));
        assertEquals(UninstallApplicationActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("Test.Marker", started.get(1).getStringExtra("threatName"));
        // The threat closes the screen for the threat alert.
        assertTrue(screen(started.get(0)).isFinishing());

        // The controller is kept so the list can be paused and resumed later to make it reload.
        var list = Robolectric.buildActivity(AppThreatListActivity.class).setup();
        assertEquals(1, list.get().adapter.getItemCount());
        assertEquals("Test.Marker", list.get().adapter.getCurrentList().get(0).threatName);

        // An update of the app is a removal marked as replacing: the threat stays.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.evil"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Idling runs the handling of the replacing removal before the threat count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ElvaLinSettings.getInstance().getThreatCount());

        // This time the package is really deleted; pausing and resuming the list makes it reload,
        // and the poll waits until the stale entry is gone.
        shadowOf(app.getPackageManager()).deletePackage("com.example.evil");
        list.pause().resume();
        idleUntil(() -> list.get().adapter.getItemCount() == 0);
        assertEquals(0, list.get().adapter.getItemCount());
    }
}
