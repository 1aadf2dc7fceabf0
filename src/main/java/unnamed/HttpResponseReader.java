/*
 * Service component with two helpers: one reads a whole HTTP response body into memory, and one
 * checks whether an active network is connected. It needs no initialization step of its own.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpResponseReader extends ServiceComponent {
    public HttpResponseReader(ServiceHost host) {
        super(host);
    }

    public static byte[] readResponseBytes(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // getInputStream can throw for an error response before the stream exists, so the
            // finally block closes only a stream that was actually opened.
            inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at the end of the stream; the 1024-byte buffer is never empty,
                // so a value of 0 does not occur here.
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * The reader argument is not consulted; the body is read from the connection alone.
     */
    public static byte[] readResponse(HttpResponseReader reader, HttpURLConnection connection) throws IOException {
        return readResponseBytes(connection);
    }

    @Override
    public final boolean requiresInitialization() {
        return false;
    }

    public final boolean isNetworkConnected() {
        NetworkInfo networkInfo;
        checkInitialized();
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager) zza().getSystemService("connectivity");
        if (connectivityManager == null) {
            networkInfo = null;
        } else {
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (SecurityException e) {
                networkInfo = null;
            }
        }
        // Reports true only when an active network exists and is currently connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
