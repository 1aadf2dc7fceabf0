package com.elvalin.deepblack;

import static com.elvalin.deepblack.EngineScanTest.write;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts stubs/updateserver on 127.0.0.1 holding release 10 in full and patches to 11 and 12, and
 * makes this JVM trust its certificate.
 */
public final class UpdateServerProcess {
    private static Process server;

    /** Returns the address to hand to ElvaLinModule.setUpdateServerAddress. */
    public static String start() throws Exception {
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
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("updateserver", CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream(ready[2])));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        prepareJdkTls();
        return "https://127.0.0.1:" + ready[1] + "/";
    }

    /**
     * The JDK's TLS classes set up their EC groups once per JVM, from the first provider that offers
     * EC parameters. Robolectric's Conscrypt cannot give some of them, so they are set up here with
     * Conscrypt put aside for the moment.
     */
    public static void prepareJdkTls() throws Exception {
        List<Provider> aside = new ArrayList<>();
        for (Provider p : Security.getProviders())
            if (p.getClass().getName().startsWith("org.conscrypt")) aside.add(p);
        for (Provider p : aside) Security.removeProvider(p.getName());
        SSLContext.getDefault().getSocketFactory().createSocket().close();
        for (int i = 0; i < aside.size(); i++) Security.insertProviderAt(aside.get(i), i + 1);
    }

    public static void stop() {
        server.destroy();
    }
}
