/*
 * Stand-in for the vendor's virus database update server, which cannot be had. HTTPS on 127.0.0.1
 * only; the key and a self-signed certificate for 127.0.0.1 are made with keytool at start, in a
 * fresh temporary folder (nothing is kept or committed).
 *
 *   java stubs/updateserver/UpdateServer.java <data folder> [port]
 *
 * It prints "READY <port> <certificate file>" once it listens; the client must trust that
 * certificate. The app is pointed at it with ElvaLinModule.setUpdateServerAddress("https://127.0.0.1:<port>/").
 *
 * Data folder, in the formats stubs/deepblack reads:
 *   full/            a whole database (version, signatures.db), served zipped as the full database
 *   patches/<N>/     a patch to release N (patch.manifest with source= and target=, payload files)
 * Answers:
 *   GET  api/Services/V4/{id}/{release}/{channel}/CheckAndroidDatabaseUpdate
 *        404 when nothing is newer; the patch chain from {release} to the newest release when there
 *        is one; otherwise the full database
 *   POST api/Services/V4/CheckFullDatabaseUpdate      the full database
 *   GET  api/Services/V3/{AttachmentId}/Download      full/ zipped
 *   GET  api/Services/V4/{N}/{channel}/downloadAndroidDatabase   patches/<N>/ zipped
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    private static File data;

    public static void main(String[] args) throws Exception {
        data = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path tls = Files.createTempDirectory("updateserver");
        tls.toFile().deleteOnExit();
        String pass = new BigInteger(128, new SecureRandom()).toString(36);
        File store = tls.resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "7", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", pass, "-keypass", pass).inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass.toCharArray());
        }
        store.delete();
        File cert = tls.resolve("server.crt").toFile();
        cert.deleteOnExit();
        Files.writeString(cert.toPath(), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(keyStore.getCertificate("server").getEncoded())
                + "\n-----END CERTIFICATE-----\n");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", UpdateServer::handle);
        server.start();
        System.out.println("READY " + server.getAddress().getPort() + " " + cert.getPath());
        System.out.flush();
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String[] p = ex.getRequestURI().getPath().split("/");
            String last = p[p.length - 1];
            long full = release(new File(data, "full"));
            if (last.equals("CheckFullDatabaseUpdate") && full > 0) {
                send(ex, 200, fullAnswer(full), null);
            } else if (last.equals("CheckAndroidDatabaseUpdate") && p.length == 8) {
                long have = Long.parseLong(p[5]);
                List<Long> chain = chain(have);
                if (!chain.isEmpty())
                    send(ex, 200, "{\"DatabaseVersion\":" + chain.get(chain.size() - 1) + ",\"DatabaseVersions\":"
                            + chain + ",\"IsConsecutiveUpdate\":true,\"GetFullDatabase\":false,\"ClearCSNCache\":false}", null);
                else if (full > have)
                    send(ex, 200, fullAnswer(full), null);
                else
                    send(ex, 404, "", null);
            } else if (last.equals("Download") && full > 0 && p[4].equals(attachment(full).toString())) {
                send(ex, 200, zip(new File(data, "full")), "database_" + full + ".zip");
            } else if (last.equals("downloadAndroidDatabase") && new File(data, "patches/" + p[4]).isDirectory()) {
                send(ex, 200, zip(new File(data, "patches/" + p[4])), "patch_" + p[4] + ".zip");
            } else {
                send(ex, 404, "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static UUID attachment(long release) {
        return UUID.nameUUIDFromBytes(("full-" + release).getBytes(StandardCharsets.UTF_8));
    }

    private static String fullAnswer(long full) {
        return "{\"AttachmentId\":\"" + attachment(full) + "\",\"DatabaseVersion\":" + full
                + ",\"DatabaseVersions\":[],\"IsConsecutiveUpdate\":false,\"GetFullDatabase\":true,\"ClearCSNCache\":true}";
    }

    /** First line of <dir>/version is "<release> <date>"; 0 when missing. */
    private static long release(File dir) throws Exception {
        File f = new File(dir, "version");
        return f.isFile() ? Long.parseLong(Files.readString(f.toPath()).trim().split("\\s+")[0]) : 0;
    }

    /** Targets of the patches leading from release have to the newest one, in order; empty if none. */
    private static List<Long> chain(long have) throws Exception {
        List<Long> chain = new ArrayList<>();
        File[] patches = new File(data, "patches").listFiles(File::isDirectory);
        for (boolean found = true; found && patches != null; ) {
            found = false;
            for (File patch : patches) {
                String manifest = Files.readString(new File(patch, "patch.manifest").toPath());
                if (manifest.contains("source=" + have + "\n")) {
                    have = Long.parseLong(manifest.replaceAll("(?s).*target=(\\d+).*", "$1"));
                    chain.add(have);
                    found = true;
                }
            }
        }
        return chain;
    }

    private static byte[] zip(File dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : dir.listFiles(File::isFile)) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int code, Object body, String fileName) throws Exception {
        byte[] b = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        if (fileName != null)
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + fileName);
        else
            ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
