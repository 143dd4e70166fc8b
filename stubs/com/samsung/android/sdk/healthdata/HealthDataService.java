/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthDataService of the Samsung Health data
 * SDK. Nothing to set up here: a HealthDataStore reports the missing platform when it connects.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {

    public void initialize(Context context) {
    }
}
