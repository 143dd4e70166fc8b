package com.jalsalix.plusgps.running.games.spice;

import android.os.Handler;

import com.jalsalix.plusgps.running.database.ExecuteMode;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.SpiceRequestListener;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RoboSpice SpiceManager is used to manage RoboSpice requests and their caching ability.
 */
public class RunningSpiceManager extends SpiceManager {

    private static final String TAG = RunningSpiceManager.class.getSimpleName();
    /**
     * Shared by all managers and used only for cache reads. Its threads are created on demand and
     * are separate from the service's five request threads.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Binds to the looper of the thread that builds the manager. That thread must have a Looper,
     * and cache results are posted back to it.
     */
    private Handler handler = new Handler();

    /**
     * Constructor
     */
    public RunningSpiceManager() {
        super(RunningNetworkService.class);
    }

    /** {@inheritDoc} */
    @Override
    @Deprecated
    public <T> void execute(SpiceRequest<T> request, RequestListener<T> requestListener) {
        super.execute(request, requestListener);
    }

    /**
     * Used for executing a RunningSpiceManager request
     * @param request A RunningSpiceRequest object
     * @param requestListener A RequestListener object
     * @param <T> Indicates the type of the request.
     */
    public <T> void execute(RunningSpiceRequest<T> request, RequestListener<T> requestListener) {
        super.execute(request, requestListener);
    }

    /**
     * Executes the given SpiceRequest with the given requestlistener.
     * if executeMode is {@link ExecuteMode#SELECT}, the cached data is also extracted
     * in the background and delivered to the cache's result listener
     * @param request The request to execute
     * @param executeMode The RoboSpice ExecuteMode
     * @param listener The SpiceRequestListener listener to call for results
     * @param <T> The type of the response
     * @param <S> The type of the response from the request listener.
     */
    public <T, S> void cachingBackedExecute(RunningSpiceRequest<T> request, ExecuteMode executeMode,
            SpiceRequestListener<T, S> listener) {
        Log.d(TAG, "before getting cache");
        RunningCache<T, S> runningCache = listener.getRunningCache();
        Log.d(TAG, "after getting cache");
        if (runningCache != null) {
            // The handler must be set before either runnable runs, because both post through it
            // without a null check.
            runningCache.setHandler(handler);
            // The cache is read only for SELECT. It runs at the same time as the network request,
            // so the DATABASE result may arrive before or after the SERVER result.
            if ((executeMode != null) && (executeMode == ExecuteMode.SELECT)) {
                Log.d(TAG, "handler is set");
                threadPool.execute(runningCache.getExtractRunnable());
            }
        }
        // The network request always runs, with or without a cache.
        RunningSpiceManager.this.execute(request, listener);
    }

    /**
     * Abstraction for accessing cache data.
     * @param <T> indicates the type retrieved from the server call
     * @param <S> indicates the type retrieved from the cache.
     */
    public static abstract class RunningCache<T, S> {

        /**
         * Set by cachingBackedExecute before the runnables run.
         */
        Handler handler;
        ResultListener<S> resultListener;

        /**
         * Constructs a new RunningCache instance
         * @param resultListener cache access listener object
         */
        public RunningCache(ResultListener<S> resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * sets a handler object
         * @param handler A handler object
         */
        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        /**
         * @return handler object
         */
        public Handler getHandler() {
            return handler;
        }

        /**
         * Returns a runnable that will store query server results into a cache,
         * extract data from the cache, and a method to return server results to the resultListener.
         * @param result whatever the server sent down
         * @return A runnable object
         */
        public Runnable getStoreRunnable(final T result) {
            return new Runnable() {
                /**
                 * called when the runnable is executed to execute the code in the implementation
                 */
                @Override
                public void run() {
                    // Stores the result, then reads the cache back, so the listener gets the
                    // cache's view rather than the raw server result. This runs on the caller's
                    // thread, and only the listener call goes through the handler.
                    storeInCache(result);
                    final S returnList = extractFromCache();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener may be null. It is checked on the handler's thread when
                            // the result is delivered.
                            if (resultListener != null) {
                                resultListener.onResponse(returnList, HitType.SERVER);
                            }
                        }
                    });
                }
            };
        }

        /**
         * Returns a runnable object for extracting data from  a cache, and sending it to the result listener.
         * @return a runnable that will execute as specified by the method definition
         */
        public Runnable getExtractRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    final S returnList = extractFromCache();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultListener != null) {
                                resultListener.onResponse(returnList, HitType.DATABASE);
                            }
                        }
                    });
                }
            };
        }

        /**
         * Method for storing server results in a cache
         * @param result server results
         */
        public abstract void storeInCache(T result);

        /**
         * @return Object with results from a query on a cache
         */
        public abstract S extractFromCache();
    }
}
