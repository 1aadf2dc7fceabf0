/*
 * Exercises the licence key screen, the licence screen and the user page against a local licensing
 * server. setUp clears the settings singleton and starts the server on a free port. It then points
 * both static server addresses at it and builds a bare activity into which show adds each
 * fragment, and tearDown stops the server. Answers come back asynchronously, so await alternates
 * main-looper idling with short sleeps. Each test then checks the recorded requests and the
 * resulting licence state.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

import licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import unnamed.LicenseChecker;

/**
 * The licence screens against the licensing-server stand-in, which refuses every key and purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private LicenseServer server;
    /**
     * Bare activity used only as a container for the fragment under test.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        ElvaLinSettings.instance = null;
        server = new LicenseServer(0).start();
        // The checker and the licence screen each read their own static address, so both are set.
        LicenseChecker.serverAddress = server.address();
        LicenseFragment.serverAddress = server.address();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds the fragment to the content view and commits at once, so its views and binding exist
     * when this returns.
     */
    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Up to 500 rounds of idle and a 10 ms sleep, about five seconds, stopping early once done
     * holds. A final idle delivers work posted in the last round. It never asserts, so callers
     * check the outcome themselves.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedKeyIsReportedInvalidAndGrantsNothing() throws Exception {
        LicenseKeyFragment fragment = show(new LicenseKeyFragment());
        fragment.binding.content.licenseKeyInput.setText("ABCD-1234");
        fragment.binding.content.activateButton.performClick();
        // The wait ends once the fragment has built its result dialog.
        await(() -> fragment.dialog != null);

        // One request, naming the check operation and carrying the typed key.
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).contains("CheckLicense") && server.requests.get(0).contains("ABCD-1234"));
        TextView message = fragment.dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.license_invalid), message.getText().toString());
        // The refused key leaves the licence inactive.
        assertFalse(ElvaLinSettings.getInstance().isLicenseActive());
    }

    @Test
    public void emptyKeyIsRefusedBeforeAnyRequest() throws Exception {
        LicenseKeyFragment fragment = show(new LicenseKeyFragment());
        // Only spaces: the screen treats this as an empty key and refuses it locally.
        fragment.binding.content.licenseKeyInput.setText("   ");
        fragment.binding.content.activateButton.performClick();
        // A condition that never holds makes await run its full five seconds, giving any request
        // time to reach the server before the empty check below.
        await(() -> false);

        assertEquals(activity.getString(R.string.error_empty_license_key),
                fragment.binding.content.licenseKeyInput.getError().toString());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void storeUnavailableShowsUnpaidStateAndOffersSubscription() throws Exception {
        LicenseFragment fragment = show(new LicenseFragment());
        // The billing client must exist yet not be ready, which is the store-unavailable case, and
        // the offer layout must be shown.
        await(() -> fragment.billingClient != null && !fragment.billingClient.isReady()
                && fragment.binding.content.offerLayout.getVisibility() == View.VISIBLE);

        // Opening the screen first syncs with the licence server.
        assertTrue(server.requests.get(0).contains("SyncLicense"));
        assertEquals(View.VISIBLE, fragment.binding.content.offerLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.content.subscribeButton.getVisibility());
        assertEquals(View.GONE, fragment.binding.content.licenseStatusLayout.getVisibility());
        assertEquals(activity.getString(R.string.license_inactive_info), fragment.binding.content.infoText.getText().toString());
        assertFalse(ElvaLinSettings.getInstance().isLicenseActive());
    }

    @Test
    public void storedKeyLicenceIsWithdrawnWhenTheServerRefusesIt() throws Exception {
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.setLicense("OLD-KEY");
        settings.setLicenseKeyActivated(true);
        // 86,400,000 ms is one day, so the key licence is unexpired when the page opens, and only
        // the server's refusal can make it inactive.
        settings.setKeyLicenseExpireDate(System.currentTimeMillis() + 86_400_000L);
        settings.setActiveLicenseSource("KEY");
        settings.saveAll();
        assertTrue(settings.isLicenseActive());

        show(new UserPageFragment());
        // Waits for both the request and the withdrawal, since the request is recorded before its
        // answer is handled.
        await(() -> !server.requests.isEmpty() && !ElvaLinSettings.getInstance().isLicenseActive());

        assertTrue(server.requests.get(0).contains("OLD-KEY"));
        assertFalse(ElvaLinSettings.getInstance().isLicenseActive());
        // Withdrawal also clears the stored key to the empty string.
        assertEquals("", ElvaLinSettings.getInstance().getLicense());
    }
}
