/*
 * Runs a scan over a cache folder holding one file whose MD5 the local cloud server reports as
 * clean. It then checks that the whitelist screen lists that file, and that a second scan leaves
 * it alone after the file gains a signature. The settings, scan service and data manager are
 * singletons shared by both scans. For that reason the objects counter is reset before the second
 * scan, so its completion can be told apart from the first.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.core.AppSettings;
import app.core.DataManager;
import app.core.Hashes;
import app.core.OlderSupport;
import app.core.ScanService;
import cloudscan.CloudScanServer;
import records.FileRecord;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActivityTest {
    /**
     * Held as a field so tearDown can stop the server even when an assertion fails mid-test. It
     * stays null if the test failed before starting it.
     */
    private CloudScanServer cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void fileTheCloudTrustsIsListedAndSkippedByTheNextScan() throws Exception {
        Context app = OlderSupport.freshApp(true);
        File dir = new File(app.getCacheDir(), "trusted");
        File tool = OlderSupport.write(new File(dir, "tool.bin"), "a known good tool");
        // Port 0 lets the server take any free port, and address() then gives the URL the settings
        // are pointed at.
        cloud = new CloudScanServer(0).start();
        // The line pairs this exact content's MD5 with the verdict clean, so the cloud's answer
        // concerns only this file.
        cloud.addLine(Hashes.fileMd5(tool) + " clean");
        AppSettings.getInstance().setCloudServerAddress(cloud.address());
        AppSettings.getInstance().setThreatAction(1);

        ScanService.getInstance().startScan(3, dir.getPath());
        // Both conditions are needed. The scan may end before the cloud request is counted, or the
        // request may arrive while the scan still runs, and either way the whitelist could be read
        // too early.
        OlderSupport.waitFor(() -> cloud.requests.get() > 0 && !ScanService.getInstance().isRunning());

        // The activity is built only after the scan, so it shows what that scan stored.
        WhitelistActivity screen = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_whitelist_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(tool.getPath(), ((FileRecord) list.getAdapter().getItem(0)).getFilePath());

        // The trusted path is not scanned again, even though it now carries a signature.
        OlderSupport.write(tool, "now " + OlderSupport.SIGNATURE);
        // Reset so the wait below ends only once the second scan has counted an object, not on the
        // count left by the first.
        AppSettings.getInstance().setObjectsCount(0);
        ScanService.getInstance().startScan(3, dir.getPath());
        OlderSupport.waitFor(() -> AppSettings.getInstance().getObjectsCount() > 0 && !ScanService.getInstance().isRunning());
        // Together these two checks show the path was skipped although its content now carries the
        // signature.
        assertTrue(tool.exists());
        assertEquals(0, DataManager.getInstance().getQuarantine().getRecords().size());
    }
}
