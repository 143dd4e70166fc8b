package com.jalsalix.plusgps.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import com.jalsalix.temp.Log;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

/**
 * Accessory service for the Gear watch app: each accepted connection is a SapServiceConnection
 * that answers the watch's data and navigation requests. Screens bind it locally to report a
 * changed user setting, which is then sent to every connected watch.
 */
public class SapRunServiceProvider extends SAAgent {
    public static final String TAG = "SapRunServiceProvider";

    public SparseArray<SapServiceConnection> connectionsArray = new SparseArray<SapServiceConnection>();

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public SapRunServiceProvider getService() {
            return SapRunServiceProvider.this;
        }
    }

    public SapRunServiceProvider() {
        super(TAG, SapServiceConnection.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        Log.d(TAG, "onFindPeerAgentResponse result = " + result);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if (result == CONNECTION_SUCCESS && socket != null) {
            SapServiceConnection connection = (SapServiceConnection) socket;
            connection.connectionId = (int) (System.currentTimeMillis() & 0x7fffffff);
            connection.setRunServiceProvider(this);
            connection.setHandlerThread();
            connectionsArray.put(connection.connectionId, connection);
            Log.d(TAG, "onServiceConnectionResponse connectionId = " + connection.connectionId);
        } else {
            Log.e(TAG, "onServiceConnectionResponse result error = " + result);
        }
    }

    /**
     * Sends the current user configuration to every connected watch, answering request {@code id}
     * (-1 when the change was not requested by the watch).
     */
    public void userConfigChanged(int id) {
        for (int i = 0; i < connectionsArray.size(); i++) {
            connectionsArray.valueAt(i).sendConfigDataResponse(id);
        }
    }
}
