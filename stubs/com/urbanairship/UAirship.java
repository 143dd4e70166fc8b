/*
 * Stand-in for com.urbanairship.UAirship of the Urban Airship SDK (push service). There is no push
 * service here: after takeOff its push manager has no channel and its location manager sends
 * nothing. As with the SDK, shared() before takeOff fails.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;

    private final PushManager pushManager = new PushManager();
    private final UALocationManager locationManager = new UALocationManager();

    private UAirship() {
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        sharedAirship = new UAirship();
    }

    public static UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("takeOff must be called before shared()");
        }
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
