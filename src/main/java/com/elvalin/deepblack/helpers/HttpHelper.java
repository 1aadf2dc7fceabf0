/*
 * Reads the active network's state into a ProtectionSettings object, using NetworkInfo before
 * Android P and NetworkCapabilities from P on. The level holds the network type (0 none, 1 mobile,
 * 2 other) and the enabled flag whether it is connected; isConnectionExist reduces this to one
 * boolean.
 */
package com.elvalin.deepblack.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.model.ProtectionSettings;

public class HttpHelper {
    /**
     * Default update server, used by UpdateHelper when no server address is given or the address
     * is "/".
     */
    public static final String BASE_URI="https://update.vendor.example/";

    /**
     * Returns null if any call throws; with no active network the level stays 0 and enabled is not
     * set here.
     */
    public static ProtectionSettings getNetworkInfo(Context context){
        try {
            ProtectionSettings elvaLinNetworkInfo = new ProtectionSettings();
            elvaLinNetworkInfo.setLevel(0);

            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // network type: 1 for mobile networks, 2 for any other
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    elvaLinNetworkInfo.setEnabled(activeNetwork.isConnected());
                    if (elvaLinNetworkInfo.isEnabled()) {
                        // Mobile DUN connections count as mobile too.
                        elvaLinNetworkInfo.setLevel((activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) ||
                                (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN) ? 1 : 2);
                    }
                }
            } else {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        // On the newer path any active network with capabilities counts as
                        // connected, whatever its transport.
                        elvaLinNetworkInfo.setEnabled(true);
                        elvaLinNetworkInfo.setLevel((networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ? 1 : 2);
                    }
                }
            }
            return elvaLinNetworkInfo;
        }
        catch (Exception ex)
        {   return null;
        }
    }

    /**
     * Both a null result and a network that is not enabled give false.
     */
    public static boolean isConnectionExist(Context context) {
        ProtectionSettings networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isEnabled();
    }

}
