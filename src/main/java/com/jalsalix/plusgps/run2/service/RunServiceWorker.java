/*
 * Runs work on a dedicated background thread: each instance starts its own HandlerThread and posts
 * runnables to its looper. Task wraps a unit of work so that its result or exception reaches
 * listeners on a Handler the caller chooses. throwIfNotSynchronized lets code assert that it is
 * running on that worker thread.
 */
package com.jalsalix.plusgps.run2.service;

import android.os.Handler;
import android.os.HandlerThread;

import com.crittercism.app.Crittercism;
import com.jalsalix.temp.Log;

/**
 * Base class for worker threads associated with RunService.
 */
public class RunServiceWorker {
    private static final String TAG = "RunServiceWorker";

    private final Handler mHandler;
    private final HandlerThread mThread;

    /**
     * Shared by all instances and incremented on each construction, which gives thread names such
     * as RunServiceWorker-0 and RunServiceWorker-1.
     */
    private static int sThreadCount = 0;

    public RunServiceWorker() {
        Log.w(TAG, "starting worker thread " + TAG + "-" + sThreadCount);
        mThread = new HandlerThread(TAG + "-" + sThreadCount++);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    /**
     * Throws IllegalStateException naming both threads whenever it is called from any thread other
     * than this worker's, for example from the main thread.
     */
    void throwIfNotSynchronized() {
        if (Thread.currentThread() != mThread) {
            throw new IllegalStateException("Must be invoked from " + mThread.getName() + " (was " +  Thread.currentThread().getName() + ")");
        }
    }

    /**
     * Generic single-method interface for an asynchronous task requiring callbacks to report on
     * completion (success, error).
     */
    public static abstract class Task<T> implements Runnable {
        final RunController.ResponseListener<T> mResponseListener;
        final RunController.ErrorListener mErrorListener;
        private final Handler mHandler;

        public Task(final RunController.ResponseListener<T> response, final RunController.ErrorListener error, Handler handler) {
            mResponseListener = response;
            mErrorListener = error;
            mHandler = handler;
        }

        protected abstract T execute();

        /**
         * Calls execute on whatever thread runs this task. The returned value, or any Exception it
         * throws, goes to the matching listener: it is posted to mHandler when one was given, and
         * otherwise called directly on the running thread. A null listener just drops that
         * outcome.
         */
        public final void run() {
            try {
                final T value = execute();
                if (mResponseListener != null) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseListener.onResponse(value);
                            }
                        });
                    } else {
                        mResponseListener.onResponse(value);
                    }
                }
            } catch (final Exception e) {
                if (mErrorListener != null) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mErrorListener.onError(e);
                            }
                        });
                    } else {
                        mErrorListener.onError(e);
                    }
                }

                // Exceptions are logged and passed to Crittercism.logHandledException even when an
                // error listener was notified.
                Log.w(TAG, "Unhandled exception:" + e.getMessage(), e);
                Crittercism.logHandledException(e);
            }
        }
    }
}
