/*
 * Tests the licence pages. Before each test the ElvaLinSettings singleton is cleared and a
 * LicenseServer is started on port 0 (the OS picks a free port), with its address put into
 * LicenseActivity.serverAddress; after each test the server is stopped. The sync test polls the
 * main looper until the status reads inactive, then checks the recorded request path and the
 * stored licence flag. The navigation test clicks links through the opened helper, which maps each
 * click to the class of the activity it started.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import unnamed.PreferenceManager;

/**
 * The older licence screens: the licence page syncs with the licensing-server stand-in, which
 * refuses; the user and licence-option pages open the screens they link to.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderLicenseScreensTest {
    private LicenseServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton keeps settings from an earlier test from carrying over.
        ElvaLinSettings.instance = null;
        server = new LicenseServer(0).start();
        LicenseActivity.serverAddress = server.address();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedSyncShowsTheLicenceInactive() throws Exception {
        PreferenceManager.getInstance().setDeviceId("device-1");
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        String inactive = activity.getString(R.string.license_inactive);
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time; the
        // sleep lets work on other threads post its result.
        for (int i = 0; i < 500 && !inactive.contentEquals(activity.statusText.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(inactive, activity.statusText.getText().toString());
        // The server records each request; the sync must have used a path with this device id
        // between /v1/ and /SyncLicense.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/v1/" + PreferenceManager.getInstance().getDeviceId() + "/SyncLicense")));
        assertFalse(PreferenceManager.getInstance().isLicensed());
    }

    /**
     * Clicks the view and turns the next started intent's class name into a Class, so tests
     * compare classes directly; Robolectric hands back null when nothing was started.
     */
    private static Class<?> opened(Activity activity, int viewId) throws ClassNotFoundException {
        activity.findViewById(viewId).performClick();
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestPagesOpenTheScreensTheyLinkTo() throws Exception {
        UserPageActivity userPage = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        assertEquals(LoginActivity.class, opened(userPage, R.id.loginLayout));
        assertEquals(SettingsUpdateActivity.class, opened(userPage, R.id.settingsLayout));
        assertEquals(AboutActivity.class, opened(userPage, R.id.aboutLayout));

        LicenseEnterActivity options = Robolectric.buildActivity(LicenseEnterActivity.class).setup().get();
        assertEquals(BillingActivity.class, opened(options, R.id.license_key_button));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.versionText);
        // Only the suffix is checked, so any prefix before the version number is allowed.
        assertTrue(version.getText().toString().endsWith("1.0"));
    }
}
