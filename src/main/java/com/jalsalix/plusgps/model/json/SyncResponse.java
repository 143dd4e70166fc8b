/*
 * Plain data holder for a sync reply: a device group config id, a last activity start time, and
 * lists of devices and activities, each identified by a type and an id.
 */
package com.jalsalix.plusgps.model.json;

import java.util.List;
import java.util.Vector;

public class SyncResponse {
    public String deviceGroupConfigId;
    public List<Device> devices = new Vector<Device>();
    public long lastActivityStartTime;
    /**
     * Unlike devices, this list starts out null until it is assigned.
     */
    public List<Activity> activities;

    public static class Device {
        public String type;
        public String deviceId;
    }

    public static class Activity {
        public String type;
        public String activityId;
    }
}
