/*
 * Stand-in for com.samsung.android.sdk.accessory.SAAgent of the Samsung Accessory SDK (a service
 * that talks to Gear devices). No accessory is connected here: a search for peers answers that
 * none is connected, and no connection is ever made.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;

public abstract class SAAgent extends Service {

    public static final int CONNECTION_SUCCESS = 0;
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1281;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
    }

    protected void findPeerAgents() {
        onFindPeerAgentResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
    }

    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }
}
