/*
 * Reports whether the device has an active network and whether it is cellular, packed into a
 * ProtectionSettings object as an enabled flag plus a level. It uses NetworkInfo before Android P
 * and NetworkCapabilities from P on, and isConnected reduces the result to a boolean.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.model.ProtectionSettings;
import tr.com.pelvedor.mobilesecurity.BaseApplication;

public class NetworkUtil {

    public static ProtectionSettings getNetworkState() {
        try {
            ProtectionSettings status = new ProtectionSettings();
            // 0 = none, 1 = mobile, 2 = other (e.g. wifi)
            status.setLevel(0);

            Context context = BaseApplication.getAppContext();
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Before P the type code decides: both mobile types give level 1, and any other
            // connected type gives 2.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                NetworkInfo info = conMan.getActiveNetworkInfo();
                if (info == null)
                    return status;

                status.setEnabled(info.isConnected());

                if (!status.isEnabled())
                    return status;

                if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                    status.setLevel(1);
                else
                    status.setLevel(2);

            } else {
                Network currentNetwork = conMan.getActiveNetwork();

                if (currentNetwork == null)
                    return status;

                // No active network, or no capabilities, leaves the status disabled at level 0.
                NetworkCapabilities caps = conMan.getNetworkCapabilities(currentNetwork);

                if (caps == null)
                    return status;

                // Any active network with capabilities counts as enabled, whatever its transport.
                // Only cellular sets level 1.
                status.setEnabled(true);
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    status.setLevel(1);
                else
                    status.setLevel(2);
            }

            return status;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected() {
        ProtectionSettings settings = getNetworkState();
        return settings != null && settings.isEnabled();
    }
}
