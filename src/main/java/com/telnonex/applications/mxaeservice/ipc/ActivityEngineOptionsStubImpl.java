/*
 * Runs on the service side. It receives each remote setOption and getOption call and hands it
 * unchanged to a local ActivityEngineOptions, whose result goes straight back to the caller.
 */
package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.mxae.ActivityEngineOptions;
import com.telnonex.support.Logger;

/**
 * Implementation of IActivityEngineOptions for use by remote clients.
 *
 * @see com.telnonex.mxae.ActivityEngineOptions
 * @see ActivityEngineOptionsShim
 */
class ActivityEngineOptionsStubImpl extends IActivityEngineOptions.Stub {

    private final static Logger log = Logger.getLogger(ActivityEngineOptionsStubImpl.class);

    private ActivityEngineOptions options = null;

    public ActivityEngineOptionsStubImpl(ActivityEngineOptions _ito) {
        // Rejecting null here lets both forwarding methods dereference options with no further
        // check.
        if (_ito == null) {
            throw new IllegalArgumentException("ActivityEngineOptionsImpl CONSTRUCTOR: cannot construct with null ActivityEngineOptions");
        }
        this.options = _ito;
    }

    @Override
    public boolean setOption(int option, int intval) {
        return this.options.setOption(option, intval);
    }

    @Override
    public int getOption(int optionCode) {
        return this.options.getOption(optionCode);
    }
}
