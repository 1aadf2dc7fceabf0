/*
 * Runs a custom scan as a user would. The graph's custom scan destination starts the folder
 * chooser, one folder is ticked and scanned, and the scan page shows the totals and deletes the
 * flagged file. The shared helper sets up the scan engine before each test. A second test checks
 * back navigation from a folder that no longer exists: first to its parent path, then out to the
 * main activity.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import tr.com.pelvedor.mobilesecurity.CustomScanActivity;
import tr.com.pelvedor.mobilesecurity.MainContentActivity;
import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.ScanPageActivity;
import tr.com.pelvedor.mobilesecurity.fragments.NavHost;

@RunWith(RobolectricTestRunner.class)
public class CustomScanPageTest {
    @Before
    public void setUp() throws Exception {
        // Also called in the first test, which needs the Application it returns.
        ScanPageScanTest.setUpEngine();
    }

    @Test
    public void folderChosenOnCustomScanIsScannedAndTheTotalsShown() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        File dir = new File(app.getCacheDir(), "pick");
        ScanPageScanTest.write(new File(dir, "scan/clean.txt"), "nothing here");
        // Two files in one subfolder. This one's content is what the scan flags, as the found
        // count of 1 and its deletion show.
        File bad = ScanPageScanTest.write(new File(dir, "scan/bad.bin"), "head MARKER-7F3A tail");

        // The graph's custom-scan destination, where the home screen's custom option goes, opens the chooser.
        NavHost host = NavHost.start(R.id.aboutFragment);
        host.host.getNavController().navigate(R.id.customScanFragment);
        // This destination starts an activity rather than showing a fragment, and its intent is
        // replayed into a built chooser.
        Intent open = shadowOf(host).getNextStartedActivity();
        CustomScanActivity chooser = Robolectric.buildActivity(CustomScanActivity.class, open).setup().get();
        chooser.adapter.openFolder(dir.getPath());
        GridView grid = chooser.findViewById(R.id.file_grid);
        // An explicit measure and layout make the grid create its child views, which it does not
        // do without a layout pass.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        // The first child is the scan subfolder, the only entry in the opened folder, and ticking
        // it selects it.
        grid.getChildAt(0).findViewById(R.id.item_check).performClick();
        chooser.scanSelectedButton.performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();

        ScanPageActivity page = Robolectric.buildActivity(ScanPageActivity.class, next).setup().get();
        // Advances the main looper clock by 3.3 seconds so delayed work posted by the page runs
        // before the scan is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        ScanPageScanTest.waitForScan();

        // Two files scanned and one found; the engine label is the third engine's name.
        assertEquals("2", ((TextView) page.findViewById(R.id.size_text)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.found_count_text)).getText().toString());
        assertEquals(app.getString(R.string.engine_third), ((TextView) page.findViewById(R.id.engine_name_text)).getText().toString());
        // The flagged file was removed.
        assertFalse(bad.exists());
    }

    @Test
    public void backFromAFolderThatWasRemovedGoesUpAndThenLeaves() {
        CustomScanActivity chooser = Robolectric.buildActivity(CustomScanActivity.class).setup().get();
        // A path that does not exist on the test filesystem.
        chooser.currentPath = "/storage/emulated/0/Gone";
        chooser.onBackPressed();
        // Back moves up one level even though the current folder is gone.
        assertEquals("/storage/emulated/0", chooser.currentPath);

        chooser.onBackPressed();
        // From that path, back starts the main activity.
        assertEquals(MainContentActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }
}
