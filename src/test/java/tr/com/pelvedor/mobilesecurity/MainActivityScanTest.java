package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.core.AppSettings;
import app.core.DataManager;
import app.core.OlderSupport;
import app.core.ScanService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityScanTest {
    @Test
    public void customScanQuarantinesTheSignatureFileAndQuarantineScreenListsIt() throws Exception {
        Context app = OlderSupport.freshApp(false);
        shadowOf((Application) app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("external"); // all-files access is asked of the first one
        AppSettings settings = AppSettings.getInstance();
        settings.setInstallationFinished(true);
        settings.setSkipSystemAlert(true);
        settings.setFirstUpdate(true);
        settings.setThreatAction(1); // quarantine
        File dir = new File(Environment.getExternalStorageDirectory(), "scanme");
        File bad = OlderSupport.write(new File(dir, "bad.bin"), "x " + OlderSupport.SIGNATURE + " y");
        OlderSupport.write(new File(dir, "good.bin"), "nothing");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_scan_view).performClick();
        AlertDialog typeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        typeDialog.getListView().performItemClick(null, 2, 2); // custom scan
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.custom_scan_layout_listview);
        list.performItemClick(null, 0, 0); // the storage root
        @SuppressWarnings("unchecked") int folder = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("scanme/");
        list.performItemClick(null, folder, folder);
        chooser.findViewById(R.id.custom_scan_layout_ok_button).performClick();

        OlderSupport.waitFor(() -> !bad.exists() && !ScanService.getInstance().isRunning());
        assertFalse(bad.exists());
        assertEquals(1, DataManager.getInstance().getQuarantine().getRecords().size());

        QuarantineActivity quarantine = Robolectric.buildActivity(QuarantineActivity.class).setup().get();
        ListView shown = quarantine.findViewById(R.id.activity_quarantine_quarantine_list);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("bad.bin", ((records.ThreatRecord) shown.getAdapter().getItem(0)).getName());
    }
}
