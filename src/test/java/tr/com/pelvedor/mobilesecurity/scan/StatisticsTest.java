/*
 * Checks that a custom scan shows up in today's statistics: a folder with one infected and one
 * clean file is scanned, then StatusReportFragment is opened with selection 0 and its counts are
 * read once the danger count has text.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.fragments.StatusReportFragment;
import unnamed.ScanManager;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Test
    public void todaysStatisticsCountTheScan() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        File dir = new File(app.getCacheDir(), "s");
        ScanPageScanTest.write(new File(dir, "bad.bin"), "MARKER-7F3A");
        ScanPageScanTest.write(new File(dir, "clean.txt"), "clean");
        // The scan runs to completion before the fragment exists, so the page only reads stored
        // results.
        ScanManager.getInstance().startScan(3, new ArrayList<>(Collections.singletonList(dir.getPath())));
        ScanPageScanTest.waitForScan();

        var controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        StatusReportFragment page = new StatusReportFragment();
        Bundle args = new Bundle();
        args.putInt("selection", 0);
        page.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The counts fill in after the fragment loads; the loop polls up to 40 times, 50 ms apart,
        // idling the main looper, until the danger count is no longer empty.
        for (int i = 0; i < 40 && page.binding.content.dangerCountText.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The expected values are the ones this single scan of two files, one of them infected,
        // leaves for today.
        assertEquals("1", page.binding.content.dangerCountText.getText().toString());
        assertEquals("1", page.binding.content.scannedCountText.getText().toString());
        assertEquals("2", page.binding.content.scannedSizeText.getText().toString());
        assertEquals("1", page.binding.content.appCountText.getText().toString());
        // With selection 0, the toolbar shows the statistics title.
        assertEquals(app.getString(R.string.statisticsTitle), page.binding.toolbar.getTitle().toString());
    }
}
