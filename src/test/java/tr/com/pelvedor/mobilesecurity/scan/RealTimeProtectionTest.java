/*
 * Tests the two alert paths of real-time protection. The first test creates the file watcher
 * service, restarts it with a null intent and feeds CLOSE_WRITE events by hand for a clean and an
 * infected file in the watched folder; it expects an alert activity for the infected file alone.
 * The second grants the overlay permission and scans one file directly, expecting an overlay page
 * instead of an activity.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import tr.com.pelvedor.mobilesecurity.RealTimeThreatDetectActivity;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.ElvaLinFileWatcher;
import unnamed.ErrorOverlay;
import unnamed.ScanManager;

@RunWith(RobolectricTestRunner.class)
public class RealTimeProtectionTest {
    @Test
    public void stickyRestartWatchesAndAlertsOnlyForTheInfectedFile() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        ElvaLinSettings.getInstance().setRealTimeProtection(true);
        ElvaLinSettings.getInstance().saveAll();

        ElvaLinFileWatcher watcher = Robolectric.buildService(ElvaLinFileWatcher.class).create().get();
        // A sticky restart delivers no intent.
        watcher.onStartCommand(null, 0, 1);
        // The observer's watching flag shows that the null-intent start still began observing.
        assertTrue(watcher.fileObserver.watching);

        // Robolectric's FileObserver reports no CLOSE_WRITE, so the test delivers it.
        ScanPageScanTest.write(new File(watcher.watchPath, "clean.txt"), "nothing here");
        // onEvent gets the name relative to watchPath, the form FileObserver reports.
        watcher.fileObserver.onEvent(FileObserver.CLOSE_WRITE, "clean.txt");
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no activity was started for the clean file.
        assertNull(shadowOf(app).getNextStartedActivity());

        File bad = ScanPageScanTest.write(new File(watcher.watchPath, "bad.bin"), "MARKER-7F3A");
        watcher.fileObserver.onEvent(FileObserver.CLOSE_WRITE, "bad.bin");
        shadowOf(Looper.getMainLooper()).idle();
        // The alert's extras carry the threat name from signatures.db and the full path of the
        // file.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(RealTimeThreatDetectActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Test.Marker", alert.getStringExtra("threatName"));
        assertEquals(bad.getPath(), alert.getStringExtra("fileName"));
        // A file threat is no app threat: the app-threat list stays empty.
        assertEquals(0, ElvaLinSettings.getInstance().getThreatCount());
    }

    @Test
    public void withOverlayPermissionTheAlertIsTheOverlay() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        // The overlay singleton is cleared so an overlay left by an earlier test cannot satisfy
        // the checks.
        ErrorOverlay.instance = null;
        ShadowSettings.setCanDrawOverlays(true);
        File bad = ScanPageScanTest.write(new File(app.getCacheDir(), "o/bad.bin"), "MARKER-7F3A");

        ScanManager.getInstance().scanSingleFile(bad.getPath(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // With overlays allowed, no activity starts, and the overlay's first page key joins the
        // path and threat name as file:<path>|thr:<name>.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ErrorOverlay.instance.shown);
        assertEquals("file:" + bad.getPath() + "|thr:Test.Marker", ErrorOverlay.instance.pages.get(0).key);
    }
}
