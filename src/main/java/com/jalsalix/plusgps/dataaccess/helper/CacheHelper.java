package com.jalsalix.plusgps.dataaccess.helper;

import android.os.Handler;
import android.os.Looper;

import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;

/**
 * Helper class that builds runnables to store and extract POJO's, posting the results back through a handler
 */
public abstract class CacheHelper<JSONRESPONSE, ENTITY> {

    ResultListener<ENTITY> resultListener;
    /**
     * The constructor points this at the main looper, so callbacks run on the UI thread unless
     * setHandler replaces it.
     */
    Handler handler;

    public CacheHelper(ResultListener<ENTITY> resultListener) {
        this.resultListener = resultListener;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns a generic runnable that will attempt store a POJO within the sqlite cache and then pass the entity
     * back to the listener.
     * <p/>
     * A handler is used to execute the call back, by default on the UI thread.
     *
     * @param response The POJO to store.
     * @return The runnable performing the store.
     */
    public Runnable getStoreRunnable(final JSONRESPONSE response) {
        // The store runs on whatever thread executes this runnable. Only the listener call is
        // posted to the handler.
        return new Runnable() {
            @Override
            public void run() {
                final ENTITY entity = storeInCache(response);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed. The entity is still stored, and the result
                        // is then dropped.
                        if (resultListener != null) {
                            // Reported as a SERVER hit even if storeInCache returned null.
                            resultListener.onResponse(entity, HitType.SERVER);
                        }
                    }
                });
            }
        };
    }

    /**
     * Returns a generic runnable that will attempt return a POJO from within the sqlite cache and then return it
     * back to the listener.
     * <p/>
     * A handler is used to execute the call back, by default on the UI thread.
     *
     * @return The runnable performing the extraction.
     */
    public Runnable getExtractRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Whatever extractFromCache returns, null included, is passed on as a DATABASE
                // hit.
                final ENTITY entity = extractFromCache();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultListener != null) {
                            resultListener.onResponse(entity, HitType.DATABASE);
                        }
                    }
                });
            }
        };
    }

    /**
     * Stores a generic POJO into the cache if the client has chosen to do so.
     *
     * @param response The POJO to store within the cache.
     */
    public abstract ENTITY storeInCache(JSONRESPONSE response);

    /**
     * Extracts a generic POJO within the sqlite cache if the client has chosen to do so.
     *
     * @return The POJO extracted from the cache.
     */
    public abstract ENTITY extractFromCache();
}
