/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthDataStore of the Samsung Health data SDK
 * (a device platform). There is no S Health here: connectService answers, on the main thread,
 * that the platform is not installed, and the store never connects.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    static final String NOT_CONNECTED = "S Health is not installed, the store is not connected";

    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public void connectService() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionFailed(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED, false));
            }
        });
    }

    /**
     * The store never connected, so there is nothing to disconnect.
     */
    public void disconnectService() {
    }
}
