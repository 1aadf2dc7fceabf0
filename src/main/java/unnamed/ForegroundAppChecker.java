/*
 * Decides whether the active connection is Wi-Fi without strong encryption, and reads the current
 * network's SSID. On Android 12 and later the security type comes straight from WifiInfo. Before
 * that it is inferred from the capability string of the scan result whose BSSID matches the
 * connected one. Missing information, such as no active network, no Wi-Fi transport, no connection
 * info or no matching scan result, counts as no threat.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * The network side of the payment check: the current Wi-Fi and whether it is unencrypted (open or
 * WEP).
 */
public final class ForegroundAppChecker {

    public static boolean isNetworkThreat(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Mobile data, ethernet and no active network (null capabilities) all return false.
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return false;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int type = info.getCurrentSecurityType();
            // Only OPEN and WEP count as a threat; every other security type, unknown included,
            // returns false.
            return type == WifiInfo.SECURITY_TYPE_OPEN || type == WifiInfo.SECURITY_TYPE_WEP;
        }
        // When no BSSID in the latest scan results matches, the loop falls through to false.
        for (ScanResult result : wifi.getScanResults()) {
            if (result.BSSID != null && result.BSSID.equals(info.getBSSID())) {
                String caps2 = result.capabilities;
                // A capabilities string like [WPA2-PSK-CCMP][ESS] contains WPA and returns false,
                // while [WEP][ESS] or [ESS] has none of the four markers and returns true.
                return !(caps2.contains("WPA") || caps2.contains("SAE") || caps2.contains("EAP") || caps2.contains("OWE"));
            }
        }
        return false;
    }

    /**
     * The SSID without quotes, or null when it is not known (no Wi-Fi or no location permission).
     */
    public static String getCurrentNetwork(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        // Removes every double quote, so an SSID reported as Home wrapped in quotes becomes Home;
        // quotes inside the name are removed as well.
        return info.getSSID().replace("\"", "");
    }
}
