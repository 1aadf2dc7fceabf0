package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cloudscan.CloudScanServer;
import records.ThreatRecord;

@RunWith(RobolectricTestRunner.class)
public class CloudVerdictTest {
    private CloudScanServer cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void fileTheCloudListsAsInfectedIsCaughtByHash() throws Exception {
        Context app = OlderSupport.freshApp(true);
        File dir = new File(app.getCacheDir(), "cloud");
        File packed = OlderSupport.write(new File(dir, "packed.bin"), "no local signature here");
        cloud = new CloudScanServer(0).start();
        cloud.addLine(Hashes.fileMd5(packed) + " Cloud.Trojan.Test");
        AppSettings.getInstance().setCloudServerAddress(cloud.address());
        AppSettings.getInstance().setThreatAction(1);

        ScanService.getInstance().startScan(3, dir.getPath());
        OlderSupport.waitFor(() -> !packed.exists() && !ScanService.getInstance().isRunning());

        assertFalse(packed.exists());
        ThreatRecord record = DataManager.getInstance().getQuarantine().findByPath(packed.getPath());
        assertEquals("Cloud.Trojan.Test", record.getThreatName());
    }
}
