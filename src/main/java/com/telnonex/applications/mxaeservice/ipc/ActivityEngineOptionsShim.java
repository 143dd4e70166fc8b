/*
 * Adapts a remote IActivityEngineOptions to the local ActivityEngineOptions interface, so callers
 * make plain calls with no checked exceptions. When a remote call fails, the exception is
 * swallowed and a fallback value is returned in its place.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.RemoteException;

import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.support.Logger;

/**
 *
 * Client-side ActivityEngineOptions that forwards each call to a remote
 * IActivityEngineOptions.
 *
 *
 * @see com.telnonex.applications.mxaeservice.ipc.ActivityEngineOptionsStubImpl
 */
class ActivityEngineOptionsShim implements ActivityEngineOptions {

    public ActivityEngineOptionsShim(IActivityEngineOptions ito) {
        this.service = ito;
        // The field is assigned before the check, but the throw means no shim with a null service
        // ever reaches a caller.
        if (ito == null) {
            throw new IllegalArgumentException("ActivityEngineServiceOptions CONSTRUCTOR: cannot construct with null IActivityEngineOptions");
        }
    }


    @Override
    public boolean setOption(int option, int intval) {
        // Stays false when the call throws RemoteException, so a failed call reads the same as a
        // rejected setting.
        boolean result = false;
        try {
            result = this.service.setOption(option, intval);
        }
        catch (RemoteException rex) {
        }
        return result;
    }

    @Override
    public int getOption(int option) {
        // A failed call yields -1, the same value that ActivityEngineServiceOptions.getOption
        // returns for an unknown code.
        int result = -1;
        try {
            result = this.service.getOption(option);
        }
        catch(RemoteException rex) {
        }
        return result;
    }

    private final IActivityEngineOptions service;

    private final static Logger log = Logger.getLogger(ActivityEngineOptionsShim.class);

}
