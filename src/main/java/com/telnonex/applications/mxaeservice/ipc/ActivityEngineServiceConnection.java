/*
 * Tracks the client's binding to the engine service. On connect it turns the binder into an
 * IActivityEngine on the shim, links the shared death recipient and then calls initRemoteEngine.
 * On disconnect it clears the remote engine and terminates the shim's current delegate.
 */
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

    final ActivityEngineShim.ServiceBinder serviceBinder;

    ActivityEngineServiceConnection(ActivityEngineShim.ServiceBinder serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        serviceBinder.shim.remoteEngine = IActivityEngine.Stub.asInterface(binder);
        if (serviceBinder.shim.remoteEngine != null) {
        }

        // register a death recipient so the client learns when the service's binder dies
        try {
            // A binder that is already dead makes this throw; the error is only recorded, and
            // initRemoteEngine still runs afterwards.
            binder.linkToDeath(serviceBinder.deathRecipient, 0);
        }
        catch (RemoteException rex) {
            AppEnvironment.saveError("ActivityEngineShim", "Tried to register a death recipient but got exception", rex);
        }

        serviceBinder.shim.initRemoteEngine();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The remote engine is cleared outside the lock. The delegate is checked and cleared under
        // the same lock as in ActivityEngineDeathRecipient, so only one path notifies it.
        serviceBinder.shim.remoteEngine = null;
        synchronized (ActivityEngineShim.lock) {
            if (serviceBinder.shim.delegate != null) {
                ActivityEngineDelegate delegate = serviceBinder.shim.delegate;
                serviceBinder.shim.delegate = null;
                delegate.notifyTerminate();
            }
        }
    }

}
