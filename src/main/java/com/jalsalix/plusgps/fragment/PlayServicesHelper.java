/*
 * Gives fixed answers about device services: availability is always false, maps are always
 * allowed, and no alert is ever shown.
 */
package com.jalsalix.plusgps.fragment;

import android.app.FragmentManager;
import android.content.Context;

public class PlayServicesHelper {

    private static boolean shouldShowPlayServicesAlert(Context activity) {
        return false;
    }

    public static void showAlertsIfNecessary(Context context, FragmentManager fragmentManager, boolean showAlerts){}

    public static boolean isPlayServicesAvailable(Context activity) {
        return false;
    }

    public static boolean canShowMap(Context context) {
        return true;
    }
}
