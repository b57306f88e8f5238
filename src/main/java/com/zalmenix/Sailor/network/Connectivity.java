/*
 * Answers whether the device has a connected active network through one static check that needs
 * only a Context. The class holds no state.
 */
package com.zalmenix.Sailor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection. Screens show their "no internet" panel when
 * it has none.
 */
public class Connectivity {

    /**
     * An instance adds nothing over the static call.
     */
    public Connectivity() {
    }

    /**
     * True when the system's active network is connected. A null context (a screen already
     * detached) or no connectivity service gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // With no active network (airplane mode, say) this is null, which counts as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
