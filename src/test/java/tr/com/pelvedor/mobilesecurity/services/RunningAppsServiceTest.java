/*
 * Tests that RunningAppsService stops a recently used app whose quarantine entry is marked
 * blocked. A package is installed, and a blocked quarantine row and a daily usage record ending
 * now are added. The service is then started, and the test waits until the shadow activity manager
 * records a background kill for that package. It also checks that the boot receiver is declared,
 * and that destroying the service sends a broadcast addressed to this app's package.
 */
package tr.com.pelvedor.mobilesecurity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

import app.core.OlderSupport;
import unnamed.ProcessInfo;
import unnamed.SecurityDatabase;

@RunWith(RobolectricTestRunner.class)
public class RunningAppsServiceTest {
    @Test
    public void recentlyUsedQuarantinedAppIsStopped() throws Exception {
        Application app = (Application) OlderSupport.freshApp(false);
        // The database singleton is nulled so the row below goes into a fresh database.
        SecurityDatabase.instance = null;
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        shadowOf(app.getPackageManager()).installPackage(bad);
        ProcessInfo row = new ProcessInfo("bad", "/data/app/bad.apk", "Test.Old.Marker", "");
        row.setPackageName("com.example.bad");
        row.setBlocked(true);
        SecurityDatabase.getInstance().getQuarantineTable().insert(row);
        long now = System.currentTimeMillis();
        // The usage record spans the last 10 s, with the last use 1 s ago, so the package shows
        // among recent usage.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.bad")
                        .setFirstTimeStamp(now - 10000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());

        ServiceController<RunningAppsService> service = Robolectric.buildService(RunningAppsService.class, new Intent(app, RunningAppsService.class)).create().startCommand(0, 1);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        OlderSupport.waitFor(() -> shadowOf(am).getBackgroundPackage() != null);
        // The static timer is cancelled once the kill is seen so its task does not run on into
        // later tests.
        RunningAppsService.timer.cancel();

        assertEquals("com.example.bad", shadowOf(am).getBackgroundPackage());

        // Its first start is at boot; its restart broadcast names the package, so the manifest receiver gets it.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(RunningAppsBroadcastReceiver.class.getName())));
        service.destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent, taken to be the one from destroy, must name this app's package;
        // that explicit package lets the manifest-declared receiver get it.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }
}
