/*
 * RoboSpice service on which RunningSpiceManager runs its requests, allowing up to five in
 * parallel with a plain CacheManager that adds no persisters.
 */
package com.jalsalix.plusgps.running.games.spice;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

/**
 * RoboSpice service that runs the network requests.
 */
public class RunningNetworkService extends SpiceService {

    /** {@inheritDoc} */
    @Override
    public int getThreadCount() {
        return 5;
    }

    /** {@inheritDoc} */
    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }
}
