package com.telnonex.applications.mxaeservice.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telnonex.mxae.ActivityEngineDelegate;
import com.telnonex.support.AppEnvironment;

/**
 * Client-side impl of android-specific service connection protocol.
 *
 */
class ActivityEngineServiceConnection implements ServiceConnection {

    final ActivityEngineShim.ServiceBinder connection;

    ActivityEngineServiceConnection(ActivityEngineShim.ServiceBinder serviceBinder) {
        this.connection = serviceBinder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        connection.shim.remoteEngine = IActivityEngine.Stub.asInterface(binder);
        if (connection.shim.remoteEngine != null) {
        }

        // register a death recipient so the client learns when the service's binder dies
        try {
            binder.linkToDeath(connection.deathRecipient, 0);
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityEngineShim", "Tried to register a death recipient but got exception", rex);
        }

        connection.shim.initRemoteEngine();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connection.shim.remoteEngine = null;
        synchronized (ActivityEngineShim.lock) {
            if (connection.shim.delegate != null) {
                ActivityEngineDelegate delegate = connection.shim.delegate;
                connection.shim.delegate = null;
                delegate.notifyTerminate();
            }
        }
    }

}
