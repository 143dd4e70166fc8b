/*
 * Stand-in for com.urbanairship.AirshipConfigOptions of the Urban Airship SDK (push service): the
 * options UAirship takes off with.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public boolean autoLaunchApplication = true;
    public boolean inProduction = false;
    public String gcmSender;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
