/*
 * Tests SettingsUpdateActivity's two options. The first clicks the auto-update row, drops the
 * AppSettings singleton and reloads it, so the value read comes only from stored preferences and
 * must be false. The second seeds the database at release 10 and loads it through ScanService. It
 * then starts UpdateServerProcess and stores its address, clicks update-now and waits for the
 * progress dialog to close, expecting version 12 and the status_update_checked toast. That server
 * is started and stopped within the test, and stopped even when an assertion fails.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core.AppSettings;
import app.core.OlderSupport;
import app.core.ScanService;
import com.elvalin.deepblack.UpdateServerProcess;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsUpdateActivityTest {
    @Test
    public void autoUpdateChoiceIsStoredAndReadBack() throws Exception {
        // Only the fresh application state is needed here; the returned context is not used.
        OlderSupport.freshApp(false);
        SettingsUpdateActivity screen = Robolectric.buildActivity(SettingsUpdateActivity.class).setup().get();
        screen.findViewById(R.id.activity_settings_update_auto_update_layout).performClick();

        AppSettings.instance = null; // read again from the stored preferences
        assertFalse(AppSettings.getInstance().isAutoUpdate());
    }

    @Test
    public void updateNowBringsTheDatabaseToTheNewestRelease() throws Exception {
        File db = new File(OlderSupport.freshApp(true).getFilesDir(), "database");
        OlderSupport.write(new File(db, "version"), "10 1700000000\n");
        OlderSupport.write(new File(db, "signatures.db"), "Old.Marker\tOLD-MARK\n");
        ScanService.getInstance(); // loads release 10, as the app's start does
        AppSettings.getInstance().setUpdateServerAddress(UpdateServerProcess.start());
        try {
            SettingsUpdateActivity screen = Robolectric.buildActivity(SettingsUpdateActivity.class).setup().get();
            screen.findViewById(R.id.activity_settings_update_update_instant_layout).performClick();
            // The update runs off the main thread; the dialog closing marks its end.
            OlderSupport.waitFor(() -> !screen.progressDialog.isShowing());

            assertEquals(12, AppSettings.getInstance().getDatabaseVersion());
            assertEquals(screen.getString(R.string.status_update_checked), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            UpdateServerProcess.stop();
        }
    }
}
