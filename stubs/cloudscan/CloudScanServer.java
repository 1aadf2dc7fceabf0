/*
 * Stand-in for the cloud verdict server that app.core.ApiClient talks to (the real one cannot be
 * had). It listens on 127.0.0.1 only and answers the two calls of app.model.FileSubmissionApi from a
 * hash list it holds:
 *   POST api/FileSubmissions/v1/SubmitFileHashes   body: ["md5", ...]
 *   POST api/FileSubmissions/v1/SubmitFile         multipart, one file part; its MD5 is looked up
 * Reply: {"fileScanResults":[{"isInfected":b,"md5":"..","id":"<uuid>","scanResult":n,"threatName":".."}]}
 * A hash listed with a threat name is infected (scanResult 2), one listed as "clean" is a final clean
 * verdict (scanResult 0), any other is unknown (scanResult 1).
 * Hash list file: one "<md5> <threat name or clean>" per line, '#' starts a comment.
 * Run: java cloudscan.CloudScanServer <port> <hash list>, then point the app's CloudServerAddress
 * setting (AppSettings.setCloudServerAddress) at http://127.0.0.1:<port>/.
 */
package cloudscan;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudScanServer {
    private final HttpServer server;
    private final Map<String, String> verdicts = new HashMap<>();
    public final AtomicInteger requests = new AtomicInteger();

    public CloudScanServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/FileSubmissions/v1/SubmitFileHashes", ex -> answer(ex, hashesOf(ex)));
        server.createContext("/api/FileSubmissions/v1/SubmitFile", ex -> answer(ex, new String[] {md5(filePart(ex))}));
    }

    /** Adds one line of the hash list: "<md5> <threat name or clean>". */
    public void addLine(String line) {
        String[] parts = line.trim().split("\\s+", 2);
        if (parts.length == 2 && !parts[0].startsWith("#")) verdicts.put(parts[0].toLowerCase(), parts[1]);
    }

    public CloudScanServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private String[] hashesOf(HttpExchange ex) throws IOException {
        return new Gson().fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), String[].class);
    }

    /** The bytes of the first part of a multipart body. */
    private static byte[] filePart(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        return Arrays.copyOfRange(body, start, indexOf(body, end, start));
    }

    private void answer(HttpExchange ex, String[] hashes) throws IOException {
        requests.incrementAndGet();
        JsonArray results = new JsonArray();
        for (String hash : hashes) {
            String verdict = verdicts.get(hash.toLowerCase());
            boolean infected = verdict != null && !verdict.equals("clean");
            JsonObject r = new JsonObject();
            r.addProperty("isInfected", infected);
            r.addProperty("md5", hash);
            r.addProperty("id", UUID.randomUUID().toString());
            r.addProperty("scanResult", infected ? 2 : verdict != null ? 0 : 1);
            if (infected) r.addProperty("threatName", verdict);
            results.add(r);
        }
        JsonObject reply = new JsonObject();
        reply.add("fileScanResults", results);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) return i;
        }
        return data.length;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        CloudScanServer server = new CloudScanServer(Integer.parseInt(args[0]));
        for (String line : Files.readAllLines(Paths.get(args[1]))) server.addLine(line);
        System.out.println("cloud scan stand-in on " + server.start().address());
    }
}
