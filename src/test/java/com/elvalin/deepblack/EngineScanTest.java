/*
 * Tests local scanning against a database that setUp writes into filesDir/ElvaLin_Db as release 7
 * with one signature, with the network off and the module reset before each test. A single-file
 * match must give code 2 and the signature's name, a clean file code 1 and no signature. A folder
 * scan must call back once per file, subfolders included, report only the matching file and
 * complete with 0.
 */
package com.elvalin.deepblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tr.com.welnoria.deepblack.IScanTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineScanTest {
    private Application app;
    private ElvaLinModule module;

    /**
     * Creates parent folders first, so nested paths such as sub/b.bin work; other test classes
     * import this method statically.
     */
    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        File db = new File(app.getFilesDir(), "ElvaLin_Db");
        // The version file holds the release number, a space and the release date;
        // databaseInfoReportsTheFolder reads both back.
        write(new File(db, "version"), "7 1700000000\n");
        // A comment line, then one tab-separated name and marker; bad.bin and sub/b.bin carry the
        // marker among other text.
        write(new File(db, "signatures.db"), "# test list\nTest.Marker\tMARKER-7F3A\n");
        ElvaLinModule.resetInstance(app);
        module = ElvaLinModule.getInstance(app);
    }

    @Test
    public void scanFileReportsThreatNameOrClean() throws Exception {
        File bad = write(new File(app.getCacheDir(), "bad.bin"), "head MARKER-7F3A tail");
        File good = write(new File(app.getCacheDir(), "good.txt"), "nothing here");

        IFileScanResult threat = module.scanFile(bad.getPath(), 0);
        assertEquals(2, threat.getResultCode());
        assertEquals("Test.Marker", threat.getMalwareSignature().getMalwareName());

        IFileScanResult clean = module.scanFile(good.getPath(), 0);
        assertEquals(1, clean.getResultCode());
        assertNull(clean.getMalwareSignature());
    }

    @Test
    public void folderScanCallsBackPerFileAndCompletes() throws Exception {
        File dir = new File(app.getCacheDir(), "scan");
        write(new File(dir, "a.txt"), "clean");
        write(new File(dir, "sub/b.bin"), "MARKER-7F3A");
        write(new File(dir, "sub/c.txt"), "clean too");
        // Synchronized lists and a one-element array, since the callbacks may come from another
        // thread than the test's; waitUntilCompleted bounds the wait at 10000.
        List<String> begun = Collections.synchronizedList(new ArrayList<>());
        List<String> threats = Collections.synchronizedList(new ArrayList<>());
        int[] completed = {-1};

        IScanTask task = module.scanPathAsync(dir.getPath(), new IFileScanTaskEventListener() {
            public void onFileScanBegin(String path) { begun.add(path); }
            public void onFileScanEnd(String path, IFileScanResult result) {
                if (result.getResultCode() == 2) threats.add(new File(path).getName());
            }
            public void onTaskCompleted(int hr) { completed[0] = hr; }
        });

        assertTrue(task.waitUntilCompleted(10000));
        // Three files in all, two of them in sub, so the scan must reach subfolders.
        assertEquals(3, begun.size());
        assertEquals(Collections.singletonList("b.bin"), threats);
        assertEquals(0, completed[0]);
    }

    @Test
    public void databaseInfoReportsTheFolder() {
        IDatabaseInfo info = module.getEngine().getDatabaseInfo();
        assertEquals(7, info.getReleaseNumber());
        assertEquals(1700000000L, info.getReleaseDate());
        assertEquals(7, module.getDatabaseVersion());
    }
}
