package com.telnonex.applications.mxaeservice.ipc;

import android.os.IBinder;

import com.telnonex.mxae.ActivityEngineDelegate;

class ActivityEngineDeathRecipient implements IBinder.DeathRecipient {

    final ActivityEngineShim.ServiceBinder connection;

    ActivityEngineDeathRecipient(ActivityEngineShim.ServiceBinder connection_) {
        this.connection = connection_;
    }

    @Override
    public void binderDied() {
        synchronized (ActivityEngineShim.lock) {
            if (connection.shim.delegate != null) {
                ActivityEngineDelegate delegate = connection.shim.delegate;
                connection.shim.delegate = null;
                delegate.notifyTerminate();
            }
        }

    }

}
