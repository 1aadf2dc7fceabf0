package com.elvalin.deepblack;

import static com.elvalin.deepblack.EngineScanTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.elvalin.deepblack.helpers.IUpdateProcess;
import com.elvalin.deepblack.helpers.UpdateHelper;
import com.elvalin.deepblack.models.DownloadUpdateDto;
import com.elvalin.deepblack.models.VersionDto;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs the update pipeline against stubs/updateserver, started here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS fails on Conscrypt's EC parameters
public class DatabaseUpdateTest {
    private static Process server;
    private static String address;
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private static final Object FAILED = new Object();

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("updates").toFile();
        write(new File(data, "full/version"), "10 1700000000\n");
        write(new File(data, "full/signatures.db"), "Old.Marker\tOLD-MARK\n");
        write(new File(data, "patches/11/patch.manifest"), "source=10\ntarget=11\ndate=1700100000\n");
        write(new File(data, "patches/11/signatures.add"), "Mid.Marker\tMID-MARK\n");
        write(new File(data, "patches/12/patch.manifest"), "source=11\ntarget=12\ndate=1700200000\n");
        write(new File(data, "patches/12/signatures.add"), "New.Marker\tNEW-MARK\n");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/updateserver/UpdateServer.java", data.getPath(), "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("READY")) ;
        String[] ready = line.split(" ");
        address = "https://127.0.0.1:" + ready[1] + "/";
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("updateserver", CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream(ready[2])));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** A module whose update events land in events, pointed at serverAddress, then started. */
    private ElvaLinModule start(String serverAddress) {
        ElvaLinModule.resetInstance(app);
        ElvaLinModule module = ElvaLinModule.getInstance(app, false);
        module.setUpdateHandler(new IUpdateProcess() {
            public void onCheckUpdateResult(VersionDto dto) { events.add(dto != null ? dto : FAILED); }
            public void onDownloadFinished(DownloadUpdateDto dto) { events.add(dto); }
            public void onUpdateProgressChanged(double progress) { }
        });
        module.setUpdateServerAddress(serverAddress);
        return ElvaLinModule.getInstance(app);
    }

    /** Skips events until one of the type comes; fails on a wait of 20 s. */
    private <T> T next(Class<T> type) throws Exception {
        Object e;
        do {
            e = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("no update event", e);
        } while (!type.isInstance(e));
        return type.cast(e);
    }

    private DownloadUpdateDto finished() throws Exception {
        DownloadUpdateDto dto;
        while ((dto = next(DownloadUpdateDto.class)).isInProgress) ;
        for (int i = 0; i < 200 && UpdateHelper.getInstance(app).isUpdateInProgress(); i++)
            Thread.sleep(50);
        return dto;
    }

    @Test
    public void updatesFromOlderDatabaseToNewest() throws Exception {
        File db = new File(app.getFilesDir(), "ElvaLin_Db");
        write(new File(db, "version"), "3 1600000000\n");
        write(new File(db, "signatures.db"), "Old.Marker\tOLD-MARK\n");

        // Starting checks at once: nothing leads on from release 3, so the full database comes.
        ElvaLinModule module = start(address);
        assertTrue(next(VersionDto.class).isGetFullDatabase());
        assertTrue(finished().IsUpdateSucceeded);
        assertEquals(10, module.getDatabaseVersion());

        module.checkUpdate();
        VersionDto patches = next(VersionDto.class);
        assertTrue(patches.isConsecutiveUpdate());
        assertEquals(2, patches.getDatabaseVersions().size());
        assertTrue(finished().IsUpdateSucceeded);
        assertEquals(12, module.getEngine().getDatabaseInfo().getReleaseNumber());
        assertEquals(12, module.getDatabaseVersion());
        File sample = write(new File(app.getCacheDir(), "sample"), "..NEW-MARK..");
        assertEquals("New.Marker", module.scanFile(sample.getPath(), 0).getMalwareSignature().getMalwareName());

        // Nothing newer: an empty answer, no download.
        module.checkUpdate();
        assertEquals(0, next(VersionDto.class).getDatabaseVersion());
    }

    @Test
    public void failingServerOrNoNetworkEndsInError() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // No database: the start forces a full check, which cannot reach the server.
        ElvaLinModule module = start("https://127.0.0.1:" + closedPort + "/");
        assertEquals(FAILED, events.poll(20, TimeUnit.SECONDS));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        module.checkUpdate();
        assertEquals(FAILED, events.poll(20, TimeUnit.SECONDS));
        assertNull(events.poll());
    }
}
