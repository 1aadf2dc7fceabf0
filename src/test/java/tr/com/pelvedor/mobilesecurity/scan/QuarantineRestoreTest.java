/*
 * Tests the quarantine restore path end to end, starting from a type 3 scan of one folder that
 * quarantines a file holding the signature. Two restores are then made to fail, first with a plain
 * file where the folder should be, then with the stored zip cut to 40 bytes; each time the
 * database entry stays. After the archive bytes are put back and the folder removed, the restore
 * runs through QuarantineFragment's select-all, restore button and confirm dialog. The file
 * returns with its original text, and a second scan counts no threat.
 */
package tr.com.pelvedor.mobilesecurity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import tr.com.pelvedor.mobilesecurity.R;
import tr.com.pelvedor.mobilesecurity.fragments.QuarantineFragment;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import unnamed.ScanManager;
import unnamed.SecurityDatabase;

@RunWith(RobolectricTestRunner.class)
public class QuarantineRestoreTest {
    @Test
    public void quarantinedFileIsListedRestoredAndThenTrusted() throws Exception {
        Application app = ScanPageScanTest.setUpEngine();
        // bad.bin gets its own folder q so that folder can be deleted and replaced without
        // touching other files.
        File bad = ScanPageScanTest.write(new File(app.getCacheDir(), "q/bad.bin"), "MARKER-7F3A");
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(bad.getParent()));
        ScanManager.getInstance().startScan(3, paths);
        ScanPageScanTest.waitForScan();
        // Quarantine moves the file away, so nothing is left at its path.
        assertFalse(bad.exists());

        // Its folder is gone and a file stands in its place: the restore fails and the entry stays.
        assertTrue(bad.getParentFile().delete());
        ScanPageScanTest.write(bad.getParentFile(), "in the way");
        SecurityDatabase.QuarantineTable quarantine = SecurityDatabase.getInstance().getQuarantineTable();
        // The entry is looked up by the file's original path, which is also how the checks below
        // find it.
        ScanManager.getInstance().restore(quarantine.findByPath(bad.getPath()));
        assertNotNull(quarantine.findByPath(bad.getPath()));
        // The blocking file is removed again, so only the next cause of failure is in play.
        assertTrue(bad.getParentFile().delete());

        // A cut-off archive fails to unpack: the entry and the archive stay.
        var record = quarantine.findByPath(bad.getPath());
        // The archive is located by the entry's id under quarantineFiles in the files folder.
        File archive = new File(app.getFilesDir(), "quarantineFiles/" + record.getId() + ".zip");
        byte[] whole = Files.readAllBytes(archive.toPath());
        // Keeping only the first 40 bytes cuts the zip short; the full bytes stay in whole so they
        // can be written back below.
        Files.write(archive.toPath(), Arrays.copyOf(whole, 40));
        ScanManager.getInstance().restore(record);
        assertNotNull(quarantine.findByPath(bad.getPath()));
        assertTrue(archive.isFile());
        Files.write(archive.toPath(), whole);
        // With nothing in the way, the restore below recreates the removed folder.
        bad.delete();
        assertTrue(bad.getParentFile().delete());

        var controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the fragment's views inflate with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        QuarantineFragment page = new QuarantineFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, page.adapter.getItemCount());

        // Select all, press restore, then confirm in the latest dialog; idling runs the work
        // posted by the confirmation.
        page.adapter.selectAll();
        page.binding.content.restoreButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.adapter.getItemCount());
        assertTrue(bad.exists());
        assertEquals("MARKER-7F3A", new String(Files.readAllBytes(bad.toPath()), "UTF-8"));

        // The restored file is trusted now: the next scan passes over it.
        ScanManager.getInstance().startScan(3, paths);
        ScanPageScanTest.waitForScan();
        // The file still holds the signature, yet the rescan counts no threat, so the restored
        // path is passed over.
        assertEquals(0, ElvaLinSettings.getInstance().getFoundedThreats());
        assertTrue(bad.exists());
    }
}
