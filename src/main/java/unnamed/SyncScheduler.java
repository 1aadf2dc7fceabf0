package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.model.LicenseResponse;
import tr.com.pelvedor.mobilesecurity.LicenseActivity;
import tr.com.pelvedor.mobilesecurity.helpers.DateDeserializer;

/**
 * Runs the user page's licence sync in the background: SyncLicense on the licensing server that
 * LicenseActivity uses, for the request's device; the answer is stored on the main thread.
 */
public final class SyncScheduler {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Future<?> pending;

    private SyncScheduler() {
    }

    /**
     * Schedules one sync. With replace a sync still waiting is cancelled for this one; without it
     * this one is dropped while another waits.
     */
    public static synchronized void schedule(Context context, SyncRequest request, boolean replace) {
        if (pending != null && !pending.isDone()) {
            if (!replace) return;
            pending.cancel(false);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        pending = executor.submit(() -> {
            LicenseResponse response = fetch(request);
            if (response != null) handler.post(() -> store(response));
        });
    }

    /** The server's answer, or null when it did not answer. */
    private static LicenseResponse fetch(SyncRequest request) {
        String address = String.format("%s/api/licenses/v1/%s/SyncLicense?appType=%d",
                LicenseActivity.serverAddress, request.getDeviceId(), 5);
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + request.getSessionKey());
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
                return gson.fromJson(reader, LicenseResponse.class);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void store(LicenseResponse response) {
        PreferenceManager preferences = PreferenceManager.getInstance();
        preferences.setLicensed(response.isLicenseResult());
        // Expiration arrives in seconds and is stored in milliseconds; a refused licence has none.
        preferences.setLicenseExpiry(response.isLicenseResult() ? response.getExpireDate() * 1000L : 0L);
        preferences.save();
    }
}
