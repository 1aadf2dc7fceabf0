package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device checks of the security audit. Each has* method answers true when the device is at risk.
 */
public class SecurityChecks {
    private final Context context;

    public SecurityChecks(Context context) {
        this.context = context;
    }

    /** Traffic goes through a VPN app. */
    public boolean hasVpnRisk() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** The connected Wi-Fi network is open or uses WEP. */
    public boolean hasWifiRisk() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled()) return false;
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null || info.getBSSID() == null) return false;
        for (ScanResult result : wifi.getScanResults()) {
            if (info.getBSSID().equals(result.BSSID)) return AppScanner.isInsecure(result);
        }
        return false;
    }

    /** The phone is roaming on a foreign mobile network. */
    public boolean hasRoamingRisk() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.isNetworkRoaming();
    }

    /** Developer options are switched on. */
    public boolean hasDeveloperRisk() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** The device has no secure lock screen, so anyone holding it can read its data. */
    public boolean hasPrivacyRisk() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km == null || !km.isDeviceSecure();
    }
}
