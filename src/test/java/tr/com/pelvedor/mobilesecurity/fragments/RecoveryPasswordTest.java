/*
 * Sends a password recovery request from the recovery screen to a local licensing server and
 * checks the failure dialog. The server starts on a free port before the test, with the static
 * recovery address pointed at it, and is stopped afterwards. The plain Application class is
 * configured, so the app's own application setup does not run.
 */
package tr.com.pelvedor.mobilesecurity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tr.com.pelvedor.mobilesecurity.R;
import unnamed.PasswordRecovery;

/**
 * Password recovery against the licensing-server stand-in, which knows no account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecoveryPasswordTest {
    private LicenseServer server;

    @Before
    public void setUp() throws Exception {
        server = new LicenseServer(0).start();
        PasswordRecovery.serverAddress = server.address();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedRecoveryIsReportedAsFailed() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecoveryPasswordFragment fragment = new RecoveryPasswordFragment();
        // commitNow creates the fragment's view, so its binding is ready for input.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.binding.form.emailInput.setText("user@example.com");
        fragment.binding.form.sendButton.performClick();
        // Up to 500 rounds of idle and a 10 ms sleep, ending once the dialog exists. The answer
        // arrives asynchronously and the dialog is posted back to the main thread.
        for (int i = 0; i < 500 && fragment.dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Exactly one request, carrying the typed address.
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).contains("user@example.com"));
        // The dialog has its own layout, so the message is read from its messageText view.
        TextView message = fragment.dialog.findViewById(R.id.messageText);
        assertEquals(activity.getString(R.string.msgRecoveryFailed), message.getText().toString());
    }
}
