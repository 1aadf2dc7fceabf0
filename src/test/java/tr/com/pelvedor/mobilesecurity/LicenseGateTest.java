/*
 * Starts a LicenseServer for the licence fragment, grants storage and marks set-up done through
 * StartTest, then opens the home screen. Clicking the third feature tile without a licence must
 * navigate to license_destination and leave payment protection and the licence both off.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tr.com.pelvedor.mobilesecurity.fragments.LicenseFragment;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

/**
 * Without a licence the home screen's licensed features stay off and lead to the licence screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {
    private LicenseServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared first so settings a previous test left in the static instance do not carry over.
        ElvaLinSettings.instance = null;
        server = new LicenseServer(0).start();
        LicenseFragment.serverAddress = server.address();
        StartTest.grantStorage();
        StartTest.setupDone();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unlicensedPaymentProtectionOpensTheLicenceScreenAndStaysOff() {
        MainContentActivity activity = Robolectric.buildActivity(MainContentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getNavController();
        RecyclerView tiles = activity.findViewById(R.id.featureList);
        // Measuring and laying out the list by hand gives it child views to click; 4000 pixels of
        // height leaves room for the third tile.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 4000);

        // Child 2 is the payment-protection tile, as the assertions show.
        tiles.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.license_destination, nav.getCurrentDestination().getId());
        assertFalse(ElvaLinSettings.getInstance().isPaymentProtection());
        assertFalse(ElvaLinSettings.getInstance().isLicenseActive());
    }
}
