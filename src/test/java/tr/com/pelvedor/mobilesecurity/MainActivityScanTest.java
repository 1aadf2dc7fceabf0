/*
 * Drives a custom scan through MainActivity from start to finish. A new install is sent to
 * IntroActivity first. Settings are then marked done and two files are written under external
 * storage: one holding the signature and one clean. The scan-type dialog and folder chooser are
 * clicked through, and the test waits for ScanService's background thread while the quarantine,
 * ScanPageActivity's counters and QuarantineActivity's list are checked. The AppSettings,
 * DataManager, ScanService and WakeLockHolder singletons carry state between those steps. A second
 * custom scan with nothing chosen must end scanning, free the wake lock and restore the button
 * text.
 */
package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import app.core.AppSettings;
import app.core.DataManager;
import app.core.OlderSupport;
import app.core.ScanService;
import app.power.WakeLockHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityScanTest {
    @Test
    public void customScanQuarantinesTheSignatureFileAndQuarantineScreenListsIt() throws Exception {
        Context app = OlderSupport.freshApp(false);
        // All-files access is granted as a permission on the shadow application before any
        // activity asks for it.
        shadowOf((Application) app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("external"); // all-files access is asked of the first one
        // A new install: set-up not finished; the screen leaves for the intro.
        var first = Robolectric.buildActivity(MainActivity.class).setup();
        // With installation unfinished, the first MainActivity must start IntroActivity instead of
        // staying; the next started intent's component proves which screen it chose.
        assertEquals(IntroActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.pause().stop().destroy(); // the intro clears the task
        AppSettings settings = AppSettings.getInstance();
        // These flags let the second MainActivity stay on its own screen, unlike the first one
        // above.
        settings.setInstallationFinished(true);
        settings.setSkipSystemAlert(true);
        settings.setFirstUpdate(true);
        settings.setThreatAction(1); // quarantine
        File dir = new File(Environment.getExternalStorageDirectory(), "scanme");
        File bad = OlderSupport.write(new File(dir, "bad.bin"), "x " + OlderSupport.SIGNATURE + " y");
        OlderSupport.write(new File(dir, "good.bin"), "nothing");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the progress view starts ScanPageActivity; building it from that intent keeps
        // it alive during the scan so its labels can be read later.
        main.scanProgress.performClick();
        ScanPageActivity page = Robolectric.buildActivity(ScanPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The scan button opens the scan-type dialog read back just below.
        main.findViewById(R.id.activity_main_scan_view).performClick();
        AlertDialog typeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        typeDialog.getListView().performItemClick(null, 2, 2); // custom scan
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.custom_scan_layout_listview);
        list.performItemClick(null, 0, 0); // the storage root
        // The folder's row is found by its text, "scanme/", rather than by a fixed index, because
        // the listing order of the root is not set by the test.
        @SuppressWarnings("unchecked") int folder = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("scanme/");
        list.performItemClick(null, folder, folder);
        // OK starts the scan on the chosen folder in ScanService.
        chooser.findViewById(R.id.custom_scan_layout_ok_button).performClick();

        // Both conditions are needed: the file can vanish before the service has stopped and
        // recorded the quarantine entry.
        OlderSupport.waitFor(() -> !bad.exists() && !ScanService.getInstance().isRunning());
        assertFalse(bad.exists());
        assertEquals(1, DataManager.getInstance().getQuarantine().getRecords().size());
        OlderSupport.waitFor(() -> page.statusLabel.getText().toString().equals(app.getString(R.string.scan_completed)));
        // Advances the main looper clock so posted updates due within 3.1 seconds run before the
        // counters are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Two files were scanned and one was found, matching the files written above.
        assertEquals("2", ((TextView) page.findViewById(R.id.size_text)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.found_count_text)).getText().toString());

        // A freshly built QuarantineActivity reads DataManager's quarantine, so it must list the
        // single record made by the scan.
        QuarantineActivity quarantine = Robolectric.buildActivity(QuarantineActivity.class).setup().get();
        ListView shown = quarantine.findViewById(R.id.activity_quarantine_quarantine_list);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("bad.bin", ((records.ThreatRecord) shown.getAdapter().getItem(0)).getName());

        // OK with nothing chosen ends the scan: the button reads "Scan" again, the wake lock is freed.
        Thread before = ScanService.getInstance().scanThread;
        main.findViewById(R.id.activity_main_scan_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_scan_layout_ok_button).performClick();
        // Waits for both a new scan thread and a released wake lock, since the empty scan ends on
        // that thread.
        OlderSupport.waitFor(() -> ScanService.getInstance().scanThread != before && WakeLockHolder.wakeLock == null);
        assertNull(WakeLockHolder.wakeLock);
        shadowOf(Looper.getMainLooper()).idle(); // the start broadcast, sent before the lock is freed
        // The scanning flag only clears once the main looper has handled the broadcasts, hence the
        // idle above.
        OlderSupport.waitFor(() -> !main.scanning);
        assertEquals(app.getString(R.string.activity_main_scan_button_name), main.scanButtonDescription.getText().toString());
    }
}
