/*
 * Stand-in for com.urbanairship.location.UALocationManager of the Urban Airship SDK (push
 * service): location updates for the push service, which isn't here, so none is requested.
 */
package com.urbanairship.location;

public class UALocationManager {

    public void setLocationRequestOptions(LocationRequestOptions options) {
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
    }
}
