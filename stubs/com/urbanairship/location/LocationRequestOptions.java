/*
 * Stand-in for com.urbanairship.location.LocationRequestOptions of the Urban Airship SDK (push
 * service): how often and how precisely location updates are asked for.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

public class LocationRequestOptions {

    final int priority;
    final float minDistance;
    final long minTime;

    private LocationRequestOptions(int priority, float minDistance, long minTime) {
        this.priority = priority;
        this.minDistance = minDistance;
        this.minTime = minTime;
    }

    /**
     * Fields start at zero and nothing is checked here; the SDK builder starts from its own
     * defaults and rejects invalid values.
     */
    public static class Builder {
        private int priority;
        private float minDistance;
        private long minTime;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinDistance(float meters) {
            minDistance = meters;
            return this;
        }

        public Builder setMinTime(long time, TimeUnit unit) {
            minTime = unit.toMillis(time);
            return this;
        }

        public LocationRequestOptions create() {
            return new LocationRequestOptions(priority, minDistance, minTime);
        }
    }
}
