package com.jalsalix.plusgps.running.games.spice;

import com.octo.android.robospice.request.SpiceRequest;

/**
 * RoboSpice Request
 * @param <T> Indicates the type of the request.
 */
public abstract class RunningSpiceRequest<T> extends SpiceRequest<T> implements ExpirationRequest {

    /**
     * clazz is the result type. Subclasses must also supply both cache expirations.
     */
    public RunningSpiceRequest(Class<T> clazz) {
        super(clazz);
    }
}
