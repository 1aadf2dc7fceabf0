/*
 * Robolectric tests of the cloud lookup during a scan, each against a local CloudScanServer on a
 * free port that tearDown stops. The first serves a file's MD5 with a threat name and expects the
 * file gone and quarantined under that name. The second checks that an empty reply and a failed
 * request each still end the scan with one end broadcast.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cloudscan.CloudScanServer;
import records.ThreatRecord;

@RunWith(RobolectricTestRunner.class)
public class CloudVerdictTest {
    private CloudScanServer cloud;

    @After
    public void tearDown() {
        // The field is null when a test fails before starting the server, hence the check.
        if (cloud != null) cloud.stop();
    }

    @Test
    public void fileTheCloudListsAsInfectedIsCaughtByHash() throws Exception {
        Context app = OlderSupport.freshApp(true);
        File dir = new File(app.getCacheDir(), "cloud");
        File packed = OlderSupport.write(new File(dir, "packed.bin"), "no local signature here");
        cloud = new CloudScanServer(0).start();
        // A served line is the file's MD5, a space, then the name the verdict carries; the file
        // holds no local signature, so only this hash can flag it.
        cloud.addLine(Hashes.fileMd5(packed) + " Cloud.Trojan.Test");
        AppSettings.getInstance().setCloudServerAddress(cloud.address());
        // With threat action 1 the test expects the flagged file to be moved away and recorded in
        // quarantine.
        AppSettings.getInstance().setThreatAction(1);

        ScanService.getInstance().startScan(3, dir.getPath());
        // Both conditions are needed: the file can vanish before the scan has finished its
        // remaining work.
        OlderSupport.waitFor(() -> !packed.exists() && !ScanService.getInstance().isRunning());

        assertFalse(packed.exists());
        ThreatRecord record = DataManager.getInstance().getQuarantine().findByPath(packed.getPath());
        assertEquals("Cloud.Trojan.Test", record.getThreatName());
    }

    @Test
    public void aCloudReplyWithoutVerdictsOrNoReplyStillEndsTheScan() throws Exception {
        Context app = OlderSupport.freshApp(true);
        File dir = new File(app.getCacheDir(), "cloud");
        OlderSupport.write(new File(dir, "unknown.bin"), "no local signature here");
        List<Intent> ends = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { ends.add(intent); }
        }, new IntentFilter("tr.com.welnoria.pelvedor.scan.task.end"), Context.RECEIVER_NOT_EXPORTED);
        cloud = new CloudScanServer(0).start();

        // A path the server does not serve: the reply has no body.
        AppSettings.getInstance().setCloudServerAddress(cloud.address() + "missing/");
        ScanService.getInstance().startScan(3, dir.getPath());
        // Counting end broadcasts, rather than running state, shows each scan finished even though
        // the cloud gave no verdict.
        OlderSupport.waitFor(() -> ends.size() == 1);
        assertEquals(1, ends.size());

        // The server is gone: the request fails.
        cloud.stop();
        ScanService.getInstance().startScan(3, dir.getPath());
        OlderSupport.waitFor(() -> ends.size() == 2);
        assertEquals(2, ends.size());
    }
}
