/*
 * Adapts a RoboSpice RequestListener to the app's ResultListener through a RunningCache. A
 * non-null result is passed to the cache's store runnable on a new thread; on that path this class
 * calls nothing on resultListener. A null result or a request failure goes to
 * resultListener.onFailure.
 */
package com.jalsalix.plusgps.running.games;

import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SpiceRequestListener<T, U> implements RequestListener<T> {

    /**
     * Log lines from this class appear under GamesProvider's tag.
     */
    private static final String TAG = GamesProvider.class.getSimpleName();

    private ResultListener<U> resultListener;
    private RunningSpiceManager.RunningCache<T, U> runningCache;

    public SpiceRequestListener(final ResultListener<U> resultListener, final RunningSpiceManager.RunningCache<T, U> runningCache) {
        this.resultListener = resultListener;
        this.runningCache = runningCache;
    }

    public RunningSpiceManager.RunningCache<T, U> getRunningCache() {
        return runningCache;
    }

    @Override
    public void onRequestSuccess(final T result) {
        // A null result is treated as a failure and forwarded to resultListener.onFailure.
        if (result != null) {
            // Caching is done on a separate thread
            final Thread storeThread = new Thread(runningCache.getStoreRunnable(result));
            // start() returns at once, so the success line below can be logged before storing
            // finishes.
            storeThread.start();

            Log.d(TAG, "Service Call Success - Returning " + result.getClass().getSimpleName());
        } else {
            Log.d(TAG, "Service Call Failed");
            resultListener.onFailure(new SpiceException("Service call returned no result"));
        }
    }

    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        Log.d(TAG, "Service Call Failed");
        // The spice exception is passed on unchanged.
        resultListener.onFailure(spiceException);
    }

}
