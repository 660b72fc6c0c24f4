/*
 * Both checks read the active network from the system connectivity service through activeNetwork
 * and require it to be connected; the Wi-Fi check also requires its type to be Wi-Fi.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection.
 */
public final class NetworkAccessTools {

    private NetworkAccessTools() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedViaWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service there is no network info, so both checks give false
        // rather than failing.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
