/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthConnectionErrorResult of the Samsung
 * Health data SDK: why a HealthDataStore could not connect.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

public class HealthConnectionErrorResult {

    public static final int PLATFORM_NOT_INSTALLED = 2;

    private final int errorCode;
    private final boolean hasResolution;

    HealthConnectionErrorResult(int errorCode, boolean hasResolution) {
        this.errorCode = errorCode;
        this.hasResolution = hasResolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return hasResolution;
    }

    /**
     * Nothing can be installed here, so there is no resolution to show.
     */
    public void resolve(Activity activity) {
    }

    @Override
    public String toString() {
        return "HealthConnectionErrorResult{errorCode=" + errorCode + ", hasResolution=" + hasResolution + "}";
    }
}
