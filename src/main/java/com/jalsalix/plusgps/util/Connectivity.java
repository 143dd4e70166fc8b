/*
 * Answers whether the device has a connected active network by asking the system connectivity
 * service.
 */
package com.jalsalix.plusgps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    public static boolean isConnected(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing connectivity service or a missing active network both leave the result
            // false.
            isConnected = activeNetworkInfo!=null && activeNetworkInfo.isConnected();
        }
        return isConnected;
    }
}
