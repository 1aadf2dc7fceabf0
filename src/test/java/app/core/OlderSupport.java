/*
 * Shared set-up for app.core tests. freshApp turns the default network on or off, adding Wi-Fi
 * capabilities when online, clears the static singletons, resets the engine module and writes a
 * one-signature database under filesDir/database. write creates parent folders before writing
 * UTF-8 text, and waitFor polls a condition while draining the main looper.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.elvalin.deepblack.ElvaLinModule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test set-up for the older screens: a fresh process state and a signature database. */
public final class OlderSupport {
    public static final String SIGNATURE = "MARKER-OLD-5C1E";

    /** Drops the singletons a previous test left, seeds filesDir/database, sets the network. */
    public static Context freshApp(boolean online) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(online);
        if (online) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        // Nulling these static fields drops state a previous test left behind in the same process.
        AppSettings.instance = null;
        DataManager.instance = null;
        ScanService.instance = null;
        UpdateManager.instance = null;
        ApiClient.instance = null;
        ElvaLinModule.resetInstance(app);
        File db = new File(app.getFilesDir(), "database");
        write(new File(db, "version"), "3 1700000000\n");
        // One tab-separated line, the threat name and then the text whose presence marks a file;
        // SIGNATURE lets tests build matching files.
        write(new File(db, "signatures.db"), "Test.Old.Marker\t" + SIGNATURE + "\n");
        return app;
    }

    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Runs the main looper until the condition holds (scans and downloads run on their own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds; the loop ends early once the condition
        // holds and returns without failing if it never does.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle delivers anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
