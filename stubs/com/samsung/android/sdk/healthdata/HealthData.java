/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthData of the Samsung Health data SDK: one
 * record's values, with its own UUID and source device.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;

import java.util.UUID;

public class HealthData {

    private final String uuid = UUID.randomUUID().toString();
    private final ContentValues values = new ContentValues();
    private String sourceDevice;

    public String getUuid() {
        return uuid;
    }

    public void setSourceDevice(String deviceUuid) {
        sourceDevice = deviceUuid;
    }

    public void putInt(String property, int value) {
        values.put(property, value);
    }

    public void putLong(String property, long value) {
        values.put(property, value);
    }

    public void putFloat(String property, float value) {
        values.put(property, value);
    }
}
