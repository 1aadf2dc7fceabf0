/*
 * Checks MainActivity's update button against UpdateServerProcess, which is started once for the
 * class and stopped after it. The test seeds a database at release 10 with one old signature and
 * points AppSettings at the server's address. It clicks update, then waits for both the version to
 * reach 12 and scanProgress to leave its in-progress state. A sample holding only the new pattern
 * must then be named New.Marker by ElvaLinModule, and the status text must return to its default.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.core.AppSettings;
import app.core.OlderSupport;
import com.elvalin.deepblack.UpdateServerProcess;

/** MainActivity's update button against stubs/updateserver, started here on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityUpdateTest {
    private static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        address = UpdateServerProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        UpdateServerProcess.stop();
    }

    @Test
    public void updateButtonBringsTheDatabaseToTheNewestRelease() throws Exception {
        Context app = OlderSupport.freshApp(true);
        File db = new File(app.getFilesDir(), "database");
        // The first field of this line becomes getDatabaseVersion, asserted as 10 once
        // MainActivity has started.
        OlderSupport.write(new File(db, "version"), "10 1700000000\n");
        // Each signature line is a name and a byte pattern separated by a tab.
        OlderSupport.write(new File(db, "signatures.db"), "Old.Marker\tOLD-MARK\n");
        ShadowEnvironment.addExternalDir("external");
        AppSettings settings = AppSettings.getInstance();
        settings.setInstallationFinished(true);
        settings.setSkipSystemAlert(true);
        settings.setFirstUpdate(true);
        settings.setUpdateServerAddress(address);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(10, AppSettings.getInstance().getDatabaseVersion());
        main.findViewById(R.id.activity_main_update_view).performClick();
        // Both conditions are waited on: the version can reach 12 before the progress view has
        // finished.
        OlderSupport.waitFor(() -> AppSettings.getInstance().getDatabaseVersion() == 12 && !main.scanProgress.scanInProgress);

        assertEquals(12, AppSettings.getInstance().getDatabaseVersion());
        // NEW-MARK is absent from the seeded database, so a match named New.Marker proves the
        // scanner loaded the updated signatures.
        File sample = OlderSupport.write(new File(app.getCacheDir(), "sample"), "..NEW-MARK..");
        assertEquals("New.Marker", com.elvalin.deepblack.ElvaLinModule.getInstance(app).scanFile(sample.getPath(), 0)
                .getMalwareSignature().getMalwareName());
        assertEquals(main.getString(R.string.activity_main_status_text), main.statusText.getText());
    }
}
