/*
 * Starts a LicenseServer on a free port before each test and points BillingActivity.serverAddress
 * at it, clearing AppSettings first. The test picks the promo-code menu item, types a key into the
 * dialog and confirms, then polls until a dialog shows the invalid-key message. The server must
 * have logged a CheckLicense request carrying the key, and the licence key must stay unactivated.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;
import licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The oldest subscription screen: a promo key goes to the licensing-server stand-in, which refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    private LicenseServer server;

    @Before
    public void setUp() throws Exception {
        AppSettings.instance = null;
        server = new LicenseServer(0).start();
        BillingActivity.serverAddress = server.address();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search through the view tree, returning the first EditText met or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches only dialogs still showing whose message view text equals the given string; a dialog
     * without a message view is skipped.
     */
    private static boolean shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) return true;
        }
        return false;
    }

    @Test
    public void refusedPromoKeyIsReportedInvalidAndActivatesNothing() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        activity.storeFabMenuListener.onMenuItemSelected(new RoboMenuItem(R.id.action_enter_promo_code));
        // Idling the main looper lets the menu's dialog show before it is read as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(input.getWindow().getDecorView()).setText("PROMO-1");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String invalid = activity.getString(R.string.realtime_license_key_invalid);
        // Polls up to 500 rounds, idling the looper and sleeping 10 ms each, about 5 seconds, so
        // the server's reply can come back and its dialog show.
        for (int i = 0; i < 500 && !shown(invalid); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(shown(invalid));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("CheckLicense") && r.contains("PROMO-1")));
        assertFalse(AppSettings.getInstance().isLicenseKeyActivated());
    }
}
