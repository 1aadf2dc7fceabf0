package unnamed;

import android.util.Log;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a blocked number and its note (the reason) to the vendor. The first commit names no
 * address for this report, so it goes to {@link #endpoint} when one is set and is skipped
 * otherwise. The request runs on its own thread: the caller is the UI thread.
 */
public final class BlockReporter {
    /** Where reports are POSTed as JSON; null sends nothing. */
    public static volatile String endpoint;

    private BlockReporter() {
    }

    public static void report(String number, String blockName, String licenseKey, String imei) {
        String url = endpoint;
        if (url == null || url.isEmpty()) {
            Log.i("BlockReporter", "No report address set; report skipped");
            return;
        }
        Map<String, String> body = new LinkedHashMap<>();
        body.put("Number", number);
        body.put("Reason", blockName);
        body.put("LicenseKey", licenseKey);
        body.put("DeviceUniqueId", imei);
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json);
                }
                Log.i("BlockReporter", "Report sent: HTTP " + conn.getResponseCode());
            } catch (Exception e) {
                Log.e("BlockReporter", "Report failed", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, "BlockReporter").start();
    }
}
