/*
 * Reads the Wi-Fi state and the latest stored scan results from WifiManager, and passes them to a
 * callback on the calling thread. scan filters the stored results through isInsecure. No new scan
 * is requested, so the list reflects whatever the system last stored.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Looks at the Wi-Fi networks around the device and reports the insecure ones (open or WEP).
 */
public class AppScanner {

    public static void checkWifiEnabled(Context context, Consumer<Boolean> listener) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager is reported as false.
        listener.accept(wifi != null && wifi.isWifiEnabled());
    }

    public void scan(Context context, Consumer<List<ScanResult>> listener) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> insecure = new ArrayList<>();
        // Without a WifiManager the listener still gets a call, with an empty list.
        if (wifi != null) {
            for (ScanResult result : wifi.getScanResults()) {
                if (isInsecure(result)) insecure.add(result);
            }
        }
        listener.accept(insecure);
    }

    public static boolean isInsecure(ScanResult result) {
        // Null capabilities are treated as an empty string, which has no security marker and so
        // counts as insecure.
        String caps = result.capabilities == null ? "" : result.capabilities;
        // "[WEP][ESS]" is insecure through WEP. "[WPA2-PSK-CCMP][ESS]" is secure because it
        // contains WPA. "[ESS]" has no marker, so it counts as open. WEP is tested first, so a
        // string with both WEP and WPA is still insecure.
        return caps.contains("WEP") || !(caps.contains("WPA") || caps.contains("RSN") || caps.contains("SAE") || caps.contains("EAP"));
    }
}
