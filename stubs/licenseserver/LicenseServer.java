/*
 * Stand-in for the licensing server (the real one cannot be had). It listens on 127.0.0.1 only and
 * refuses every request, in the answer shape each caller reads:
 *   GET  api/licenses/v1/{deviceId}/SyncLicense?appType=5   -> {"LicenseResult":false}
 *   POST api/licenses/v1/CheckLicense  {"LicenseKey":..}    -> {"LicenseKey":"<key>","LicenseResult":false}
 *   POST api/licenses/v1/CheckPurchase, v2/CheckPurchase    -> {"PurchaseResult":false,"Exception":".."}
 *   POST api/users/v1/PasswordRecovery {"Email":..}         -> HTTP 404 (no such account)
 * Nothing it answers makes a licence or a purchase valid. It keeps the request bodies it received.
 * Run: java licenseserver.LicenseServer <port>, then point LicenseChecker.serverAddress,
 * LicenseFragment.serverAddress and PasswordRecovery.serverAddress at http://127.0.0.1:<port>.
 */
package licenseserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {
    private final HttpServer server;
    /** "METHOD path body" of every request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/licenses/", this::licenses);
        server.createContext("/api/users/v1/PasswordRecovery", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + read(ex));
            reply(ex, 404, "{}");
        });
    }

    public LicenseServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void licenses(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex);
        requests.add(ex.getRequestMethod() + " " + path + " " + body);
        JsonObject answer = new JsonObject();
        if (path.endsWith("/CheckLicense")) {
            JsonObject request = new Gson().fromJson(body, JsonObject.class);
            if (request != null && request.has("LicenseKey")) {
                answer.add("LicenseKey", request.get("LicenseKey"));
            }
            answer.addProperty("LicenseResult", false);
        } else if (path.endsWith("/SyncLicense")) {
            answer.addProperty("LicenseResult", false);
        } else if (path.endsWith("/CheckPurchase")) {
            answer.addProperty("PurchaseResult", false);
            answer.addProperty("Exception", "purchase not known");
        } else {
            reply(ex, 404, "{}");
            return;
        }
        reply(ex, 200, answer.toString());
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = new LicenseServer(Integer.parseInt(args[0])).start();
        System.out.println("licence server stand-in on " + server.address());
    }
}
