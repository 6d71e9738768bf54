/*
 * Answers one yes/no query from the system connectivity service and keeps no state.
 */
package com.braleza.photocollagevideomaker.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * An ad needs a network connection, so ads are shown only while the device has one.
 */
public class AdsHelper {

    public static boolean canShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives a null info, which counts as no connection, and so does an
        // active network that is still connecting.
        return info != null && info.isConnected();
    }
}
