package tr.com.pelvedor.mobilesecurity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.core.AppSettings;
import app.core.OlderSupport;

/** MainActivity's update button against stubs/updateserver, started here on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityUpdateTest {
    private static Process server;
    private static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("updates").toFile();
        OlderSupport.write(new File(data, "full/version"), "10 1700000000\n");
        OlderSupport.write(new File(data, "full/signatures.db"), "Old.Marker\tOLD-MARK\n");
        OlderSupport.write(new File(data, "patches/11/patch.manifest"), "source=10\ntarget=11\ndate=1700100000\n");
        OlderSupport.write(new File(data, "patches/11/signatures.add"), "Mid.Marker\tMID-MARK\n");
        OlderSupport.write(new File(data, "patches/12/patch.manifest"), "source=11\ntarget=12\ndate=1700200000\n");
        OlderSupport.write(new File(data, "patches/12/signatures.add"), "New.Marker\tNEW-MARK\n");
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

    @Test
    public void updateButtonBringsTheDatabaseToTheNewestRelease() throws Exception {
        Context app = OlderSupport.freshApp(true);
        File db = new File(app.getFilesDir(), "database");
        OlderSupport.write(new File(db, "version"), "10 1700000000\n");
        OlderSupport.write(new File(db, "signatures.db"), "Old.Marker\tOLD-MARK\n");
        ShadowEnvironment.addExternalDir("external");
        AppSettings settings = AppSettings.getInstance();
        settings.setInstallationFinished(true);
        settings.setSkipSystemAlert(true);
        settings.setFirstUpdate(true);
        settings.setUpdateServerAddress(address);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(10, AppSettings.getInstance().getDatabaseVersion());
        main.findViewById(R.id.activity_main_update_view).performClick();
        OlderSupport.waitFor(() -> AppSettings.getInstance().getDatabaseVersion() == 12 && !main.scanProgress.scanInProgress);

        assertEquals(12, AppSettings.getInstance().getDatabaseVersion());
        File sample = OlderSupport.write(new File(app.getCacheDir(), "sample"), "..NEW-MARK..");
        assertEquals("New.Marker", com.elvalin.deepblack.ElvaLinModule.getInstance(app).scanFile(sample.getPath(), 0)
                .getMalwareSignature().getMalwareName());
        assertEquals(main.getString(R.string.activity_main_status_text), main.statusText.getText());
    }
}
