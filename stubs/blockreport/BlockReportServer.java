/*
 * Stand-in for the vendor's call-block report service (the real one cannot be had), written from
 * its caller unnamed.BlockReporter. It listens on 127.0.0.1 only:
 *   POST /reports  {"Number":..,"Reason":..,"LicenseKey":..,"DeviceUniqueId":..} -> kept; 400 without a Number
 *   GET  /reports  -> the reports kept so far, as a JSON array in arrival order
 * Run: java -cp <gson jar> stubs/blockreport/BlockReportServer.java <port>, then point
 * BlockReporter.endpoint at http://127.0.0.1:<port>/reports.
 */
package blockreport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlockReportServer {
    private final HttpServer server;
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    public BlockReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/reports", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reports";
    }

    private void handle(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            reply(ex, 200, new Gson().toJson(reports));
            return;
        }
        JsonObject report = null;
        try {
            report = new Gson().fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException ignored) {
        }
        if (report == null || !report.has("Number") || report.get("Number").isJsonNull()) {
            reply(ex, 400, "{}");
            return;
        }
        reports.add(report);
        reply(ex, 200, "{\"Result\":true}");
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
        System.out.println("block report stand-in on " + new BlockReportServer(Integer.parseInt(args[0])).address());
    }
}
