/*
 * Starts the main activity with all onboarding permissions granted and walks the first-run flow:
 * get started, feature highlighting, then main content. It then rebuilds the settings singleton
 * from storage to show installation was marked finished. Finally it checks that a second start of
 * the activity goes straight to main content. setUp grants storage through a shared helper,
 * overlay drawing through the settings shadow, and usage access by registering a daily usage entry
 * for this package.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import tr.com.pelvedor.mobilesecurity.MainContentActivity;
import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.StartTest;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Before
    public void setUp() {
        // Cleared so the first start reads settings from storage, not an instance left by another
        // test.
        ElvaLinSettings.instance = null;
        // The user grants all-files access, usage access and drawing over apps.
        StartTest.grantStorage();
        ShadowSettings.setCanDrawOverlays(true);
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The entry names this app's package and spans the last five seconds, so a daily usage
        // query made now finds it.
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(RuntimeEnvironment.getApplication().getPackageName())
                .setFirstTimeStamp(now - 5_000).setLastTimeStamp(now).build();
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
    }

    /**
     * Builds and sets up a new main activity, runs posted main-thread work so its start navigation
     * completes, and returns its navigation host fragment.
     */
    private NavHostFragment start() {
        MainContentActivity activity = Robolectric.buildActivity(MainContentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void firstStartWalksOnboardingHomeAndNextStartGoesStraightHome() {
        NavHostFragment host = start();
        NavController nav = host.getNavController();
        // Onboarding finds every permission granted and hands over to the get-started screen.
        assertEquals(R.id.GET_STARTED, nav.getCurrentDestination().getId());
        ((GetStartedFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).binding.startButton.performClick();
        // Each click navigates through a posted transaction, so the looper is idled before the
        // destination is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.FEATURE_HIGHLIGHTING, nav.getCurrentDestination().getId());
        ((FeatureHighlightingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).binding.continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.mainContentFragment, nav.getCurrentDestination().getId());

        // Dropping the instance forces a reread from storage, proving the finished flag was saved
        // and not only held in memory.
        ElvaLinSettings.instance = null;
        assertTrue(ElvaLinSettings.getInstance().isInstallationFinished());
        // A second activity, on the same stored settings, skips onboarding.
        assertEquals(R.id.mainContentFragment, start().getNavController().getCurrentDestination().getId());
    }

}
