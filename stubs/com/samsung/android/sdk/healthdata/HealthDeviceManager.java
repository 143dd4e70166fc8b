/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthDeviceManager of the Samsung Health data
 * SDK. Its store never connects, so asking for a device fails.
 */
package com.samsung.android.sdk.healthdata;

public class HealthDeviceManager {

    public HealthDeviceManager(HealthDataStore store) {
    }

    public HealthDevice getLocalDevice() {
        throw new IllegalStateException(HealthDataStore.NOT_CONNECTED);
    }
}
