/*
 * Shared helpers for the scan tests, plus one test of ScanPageFragment. setUpEngine writes a
 * signature list into the files folder and resets the engine and the settings, scan manager and
 * database singletons so each test starts fresh. write creates files along with their parent
 * folders, and waitForScan pumps the main looper until scanning stops. The test gives the page a
 * folder holding one clean and one infected file, waits past the page's delayed start, and checks
 * the object, threat and quarantine counts shown.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalin.deepblack.ElvaLinModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.fragments.ScanPageFragment;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.models.CustomScanItem;
import unnamed.ScanManager;
import unnamed.SecurityDatabase;

@RunWith(RobolectricTestRunner.class)
public class ScanPageScanTest {
    /**
     * Creates missing parent folders, then writes the text as UTF-8 and replaces any earlier
     * content; it returns the same file so callers can keep it.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * A signature list for the engine stand-in, a fresh engine, settings, scan manager and database.
     */
    public static Application setUpEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File db = new File(app.getFilesDir(), "ElvaLin_Db");
        write(new File(db, "version"), "7 1700000000\n");
        // Each line pairs a threat name and the text to match, separated by a tab, so any file
        // containing MARKER-7F3A is reported as Test.Marker.
        write(new File(db, "signatures.db"), "Test.Marker\tMARKER-7F3A\n");
        // The engine is reset only after the list is on disk, and the singleton fields are set to
        // null so state from an earlier test is not reused.
        ElvaLinModule.resetInstance(app);
        ElvaLinSettings.instance = null;
        ScanManager.instance = null;
        SecurityDatabase.instance = null;
        return app;
    }

    /**
     * Runs the main looper until the scan manager is idle and the page's delayed steps ran.
     */
    public static void waitForScan() throws Exception {
        // The loop runs at least twice even if no scan is reported yet, giving a scan started from
        // posted work time to begin. It gives up after 200 rounds of 50 ms, about 10 s, and the
        // assert then fails if a scan is still running.
        for (int i = 0; i < 200 && (i < 2 || ScanManager.getInstance().isScanning()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ScanManager.getInstance().isScanning());
        // Five seconds of simulated looper time then let the page's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    public static ScanPageFragment startScanPage(ArrayList<CustomScanItem> files) {
        ScanPageFragment page = new ScanPageFragment();
        Bundle args = new Bundle();
        // Scan type 3 is the same value the other tests pass to ScanManager.startScan.
        args.putInt("scanType", 3);
        args.putParcelableArrayList("filesToScan", files);
        page.setArguments(args);
        return page;
    }

    @Before
    public void setUp() throws Exception {
        setUpEngine();
    }

    @Test
    public void folderScanFindsTheSignatureFileAndShowsTheCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "scan");
        write(new File(dir, "clean.txt"), "nothing here");
        File bad = write(new File(dir, "sub/bad.bin"), "head MARKER-7F3A tail");
        ArrayList<CustomScanItem> files = new ArrayList<>();
        files.add(new CustomScanItem("scan", true, dir.getPath(), true));

        var controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        ScanPageFragment page = startScanPage(files);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The page is resumed before its delayed start: no scan has run yet.
        assertFalse(ElvaLinSettings.getInstance().isFirstScan());
        // 3.3 s of simulated time passes the page's delayed start; waitForScan then waits for the
        // scan itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        waitForScan();

        // Two objects, clean.txt and sub/bad.bin, show that the scan walks into the subfolder; the
        // one threat is quarantined, so bad.bin is gone.
        assertEquals("2", page.binding.resultObjectsCountText.getText().toString());
        assertEquals("1", page.binding.resultThreatsCountText.getText().toString());
        assertEquals("1", page.binding.resultQuarantinedCountText.getText().toString());
        assertFalse(bad.exists());
    }
}
