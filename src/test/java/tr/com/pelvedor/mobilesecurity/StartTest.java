/*
 * Tests start-up through MainContentActivity. Before each test the ElvaLinSettings singleton is
 * cleared and storage is granted. grantStorage adds an external directory and allows the all-files
 * app-op; setupDone marks the first run as walked through and saves it; StartExample calls both,
 * which is why they are public and static. start builds the activity from an intent, idles the
 * main looper and returns the NavController of the fragmentContainer host. The tests check that
 * the launcher intent resolves to MainContentActivity, that home shows seven tiles, and that a
 * navigate_target extra of "license" routes to the licence destination while an unknown target
 * stays on home.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Each test reads settings afresh instead of reusing an earlier test's singleton.
        ElvaLinSettings.instance = null;
        grantStorage();
    }

    /** All-files access granted on a device with external storage. */
    public static void grantStorage() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        // All-files access is an app-op rather than a runtime permission, so it is allowed through
        // AppOpsManager for this process's uid and package.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The first run already walked through. */
    public static void setupDone() {
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.setInstallationFinished(true);
        settings.setFeatureHighlightingShown(true);
        settings.setSkipSystemAlert(true);
        // saveAll writes the flags to storage, where a newly created settings instance can read
        // them again.
        settings.saveAll();
    }

    private static NavController start(Intent intent) {
        MainContentActivity activity = Robolectric.buildActivity(MainContentActivity.class, intent).setup().get();
        // Idling lets the navigation host and its start destination be created before the
        // controller is read.
        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        return host.getNavController();
    }

    @Test
    public void launcherOpensTheHomeScreenWithItsTiles() {
        // The query is limited to this app's package, so the first match must be its own launcher
        // activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainContentActivity.class.getName(), found.get(0).activityInfo.name);

        // The first run is marked done before start, so the activity is expected to open at home.
        setupDone();
        NavController nav = start(launcher);
        assertEquals(R.id.mainContentFragment, nav.getCurrentDestination().getId());
        RecyclerView tiles = ((MainContentActivity) nav.getContext()).findViewById(R.id.featureList);
        assertEquals(7, tiles.getAdapter().getItemCount());
        tiles.measure(0, 0);
        // A tall layout binds enough rows for child index 1, the second tile, to exist.
        tiles.layout(0, 0, 1080, 4000);
        TextView title = tiles.getChildAt(1).findViewById(R.id.featureTitle);
        assertEquals("Real-time protection", title.getText().toString());
    }

    @Test
    public void navigateTargetRoutesFromHomeOnly() {
        setupDone();
        NavController nav = start(new Intent(Intent.ACTION_MAIN).putExtra("navigate_target", "license"));
        assertEquals(R.id.license_destination, nav.getCurrentDestination().getId());

        // Clearing the singleton between the two starts makes the second activity read the saved
        // settings afresh.
        ElvaLinSettings.instance = null;
        NavController unknown = start(new Intent(Intent.ACTION_MAIN).putExtra("navigate_target", "nowhere"));
        // An unrecognised target leaves navigation on the home destination.
        assertTrue(unknown.getCurrentDestination().getId() == R.id.mainContentFragment);
    }
}
