/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu map SDK (a map renderer that can't be
 * had here). It keeps the application context, from which BitmapDescriptorFactory loads images.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }
}
