package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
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
import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.AppThreatListActivity;
import tr.com.pelvedor.mobilesecurity.InstalledApplicationScanActivity;
import tr.com.pelvedor.mobilesecurity.UninstallApplicationActivity;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;

@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {
    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void infectedInstallIsReportedListedAndDropsOutWhenUninstalled() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        ElvaLinSettings.getInstance().setRealTimeProtection(true);
        ElvaLinSettings.getInstance().saveAll();
        File apk = ScanPageScanTest.write(new File(app.getCacheDir(), "evil.apk"), "PK MARKER-7F3A");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.evil";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Evil";
        shadowOf(app.getPackageManager()).installPackage(info);

        Robolectric.buildService(AppInstallationService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.evil")));
        List<Intent> started = new ArrayList<>();
        idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started.add(next);
            return started.size() == 2;
        });

        started.sort(java.util.Comparator.comparing(i -> i.getComponent().getClassName()));
        assertEquals(InstalledApplicationScanActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("Evil", started.get(0).getStringExtra("applicationName"));
        assertEquals(UninstallApplicationActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("Test.Marker", started.get(1).getStringExtra("threatName"));

        var list = Robolectric.buildActivity(AppThreatListActivity.class).setup();
        assertEquals(1, list.get().adapter.getItemCount());
        assertEquals("Test.Marker", list.get().adapter.getCurrentList().get(0).threatName);

        shadowOf(app.getPackageManager()).deletePackage("com.example.evil");
        list.pause().resume();
        idleUntil(() -> list.get().adapter.getItemCount() == 0);
        assertEquals(0, list.get().adapter.getItemCount());
    }
}
