/*
 * Detaches and terminates the shim's current delegate when the remote engine's binder dies, while
 * holding the lock it shares with the shim.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.IBinder;

import com.telnonex.mxae.ActivityEngineDelegate;

class ActivityEngineDeathRecipient implements IBinder.DeathRecipient {

    final ActivityEngineShim.ServiceBinder serviceBinder;

    ActivityEngineDeathRecipient(ActivityEngineShim.ServiceBinder serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    @Override
    public void binderDied() {
        synchronized (ActivityEngineShim.lock) {
            if (serviceBinder.shim.delegate != null) {
                ActivityEngineDelegate delegate = serviceBinder.shim.delegate;
                // The field is cleared before notifyTerminate, under the same lock that
                // onServiceDisconnected uses, so only one of the two paths notifies a given
                // delegate.
                serviceBinder.shim.delegate = null;
                delegate.notifyTerminate();
            }
        }

    }

}
