package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Asks the account server to mail a password-reset link: POST {"Email": ..} to
 * api/users/v1/PasswordRecovery. The request runs off the main thread; the callback is called on
 * the main thread.
 */
public final class PasswordRecovery {
    /** The account server; a setting so that the app can be pointed at another one. */
    public static String serverAddress = "https://licensing.example";

    public static void requestReset(Activity activity, String email, RecoveryCallback callback) {
        RecoveryEvent event = new RecoveryEvent(email);
        Handler handler = new Handler(Looper.getMainLooper());
        callback.onRequestStarted(event);
        Executors.newSingleThreadExecutor().execute(() -> {
            int code = -1;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(serverAddress + "/api/users/v1/PasswordRecovery").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                JsonObject body = new JsonObject();
                body.addProperty("Email", email);
                try (OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                    out.write(body.toString());
                }
                code = connection.getResponseCode();
            } catch (Exception e) {
                code = -1;
            } finally {
                if (connection != null) connection.disconnect();
            }
            final int result = code;
            handler.post(() -> {
                if (activity.isFinishing()) return;
                if (result < 0) callback.onRequestFailed(event);
                callback.showResult(result >= 200 && result < 300);
            });
        });
    }
}
