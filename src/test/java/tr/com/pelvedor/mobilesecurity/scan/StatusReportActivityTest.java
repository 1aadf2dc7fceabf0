/*
 * Checks that StatusReportActivity, opened with selection 0 after a custom scan of a folder
 * holding one infected and one clean file, shows today's counts: one scan, one deleted file (the
 * quarantined one), and the expected threat size and app count.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.StatusReportActivity;
import unnamed.ScanManager;

@RunWith(RobolectricTestRunner.class)
public class StatusReportActivityTest {
    /**
     * Reads the text of the view with the given id; the cast throws if that view is not a
     * TextView.
     */
    static String text(StatusReportActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysReportCountsTheCustomScanAndItsQuarantinedFile() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        File dir = new File(app.getCacheDir(), "r");
        ScanPageScanTest.write(new File(dir, "bad.bin"), "MARKER-7F3A");
        ScanPageScanTest.write(new File(dir, "clean.txt"), "clean");
        ScanManager.getInstance().startScan(3, new ArrayList<>(Collections.singletonList(dir.getPath())));
        ScanPageScanTest.waitForScan();

        Intent intent = new Intent(app, StatusReportActivity.class).putExtra("selection", 0);
        // setup takes the activity through create, start and resume, so the texts are read with
        // the activity on screen.
        StatusReportActivity page = Robolectric.buildActivity(StatusReportActivity.class, intent).setup().get();

        assertEquals("1", text(page, R.id.scan_count_text));
        assertEquals("1", text(page, R.id.deleted_count_text));
        assertEquals("2", text(page, R.id.threat_size_text));
        assertEquals("1", text(page, R.id.app_count_text));
    }
}
