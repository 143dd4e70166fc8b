/*
 * Stand-in for com.samsung.android.sdk.accessory.SASocket of the Samsung Accessory SDK (a
 * connection to a Gear device). No accessory is ever connected here, so sending fails.
 */
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {

    private final String name;

    protected SASocket(String name) {
        this.name = name;
    }

    public abstract void onError(int channelId, String errorString, int error);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    public void secureSend(int channelId, byte[] data) throws IOException {
        throw new IOException(name + ": no accessory is connected");
    }
}
