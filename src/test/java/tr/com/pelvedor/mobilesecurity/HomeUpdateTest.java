/*
 * Runs an update server process once for the class and drives the home screen through a full
 * update path. The engine starts on release 3 with one old signature and fetches the full release
 * 10; the opened MainContentActivity then brings patches up to 12, which both the engine and the
 * stored settings must report. Finally, tapping the update tile must end with the status text
 * equal to status_update_checked.
 */
package tr.com.pelvedor.mobilesecurity;

import static com.elvalin.deepblack.EngineScanTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.elvalin.deepblack.ElvaLinModule;
import com.elvalin.deepblack.UpdateServerProcess;
import com.elvalin.deepblack.helpers.UpdateHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tr.com.pelvedor.mobilesecurity.fragments.MainContentFragment;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {
    private static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        address = UpdateServerProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        UpdateServerProcess.stop();
    }

    /** Runs the main looper until the condition holds and the update has settled, then plays out the screen's delays. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 400 rounds of 50 ms, about 20 seconds; the loop stops only when the condition
        // holds and UpdateHelper reports no update in progress, so a condition met mid-update is
        // not taken as settled.
        for (int i = 0; i < 400 && !(done.getAsBoolean() && !UpdateHelper.getInstance(RuntimeEnvironment.getApplication()).isUpdateInProgress()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Unlike OlderSupport.waitFor, a timeout fails the test here.
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateFromTheHomeScreenBringsTheNewestDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.addExternalDir("storage");
        ElvaLinSettings.instance = null;
        ElvaLinSettings settings = ElvaLinSettings.getInstance();
        settings.setInstallationFinished(true);
        settings.setFeatureHighlightingShown(true);
        settings.setSkipSystemAlert(true);
        settings.setFirstScan(true); // no first scan opens after the update
        settings.saveAll();
        File db = new File(app.getFilesDir(), "ElvaLin_Db");
        write(new File(db, "version"), "3 1600000000\n");
        write(new File(db, "signatures.db"), "Old.Marker\tOLD-MARK\n");
        ElvaLinModule.resetInstance(app);
        // Setting the address before the one-argument getInstance below means the first update
        // already goes to the local server.
        ElvaLinModule.getInstance(app, false).setUpdateServerAddress(address);
        // Started on release 3, which no patch leads on from, the engine fetches the whole database.
        ElvaLinModule module = ElvaLinModule.getInstance(app);
        // Because waitFor also waits for UpdateHelper to settle, the home screen below is not
        // opened during this download.
        waitFor(() -> module.getDatabaseVersion() == 10);

        // The home screen checks by itself while the first update is not done: the patches come.
        MainContentActivity activity = Robolectric.buildActivity(MainContentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor(() -> module.getDatabaseVersion() == 12);
        assertEquals(12, module.getEngine().getDatabaseInfo().getReleaseNumber());
        // Plays six seconds of main-looper delays, after which the settings must hold the new
        // version too; the engine already reported 12 before that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(12, ElvaLinSettings.getInstance().getDatabaseVersion());

        // The update tile: nothing newer.
        MainContentFragment home = (MainContentFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getChildFragmentManager().getPrimaryNavigationFragment();
        TextView status = activity.findViewById(R.id.statusText);
        // Tile 0 is the update tile; with 12 already installed, the status must end on
        // status_update_checked.
        home.onFeatureClick(0);
        waitFor(() -> status.getText().toString().equals(app.getString(R.string.status_update_checked)));
    }
}
