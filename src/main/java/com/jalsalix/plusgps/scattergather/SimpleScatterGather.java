package com.jalsalix.plusgps.scattergather;

import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of ScatterGather which does not support gathering.  It is intended to be a synchronous way to dispatch
 * workloads to a background thread pool which may complete asynchronously.
 */
public class SimpleScatterGather implements ScatterGather {
    private static final String TAG = SimpleScatterGather.class.getSimpleName();
    public static final int DEFAULT_THREAD_POOL_SIZE = 4;

    //executor service handling
    private final ExecutorService executor;

    //every scatterer that has been added
    @SuppressWarnings("unused")
    private final List<Scatterer> scatterers = new ArrayList<Scatterer>();

    /**
     * Constructs a Simple scatter-gatherer with a default number of threads to support its scatters
     */
    public SimpleScatterGather() {
        this(DEFAULT_THREAD_POOL_SIZE);
    }

    /**
     * Constructs a Simple scatter-gatherer with a given number of threads to support its scatter operations.
     *
     * @param threadCount An int value that indicates the number of threads to use for scatter-gather tasks
     */
    public SimpleScatterGather(int threadCount) {
        // A fixed pool runs at most threadCount scatterers at once, and the rest wait in its
        // queue. Executors rejects a count below one with IllegalArgumentException.
        this.executor = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * Adds a new piece of scatter work to the asynchronous job queue and tracks each scatterer added.
     *
     * @param scatterer An implementation of Scatterer to execute work within
     * @return A boolean value which will be true if the Scatterer was successfully added to the job queue.  This value indicates
     * queue status only, and not whether the scatter work completed successfully.
     */
    @Override
    public boolean addScatterer(Scatterer scatterer) {
        //ignore request to add work if executor already shut down
        if (executor.isShutdown()) {
            // isShutdown is true as soon as shutdown has run, even while queued tasks still run.
            return false;
        } else {
            //add scatterer to execution queue & internal tracked collection
            Runnable executeScatter = new LocalRunner(scatterer);
            // The scatterer is recorded before it is queued, so it is tracked even if it finishes
            // immediately.
            scatterers.add(scatterer);
            executor.execute(executeScatter);
            return true;
        }
    }

    /**
     * Releases all resources associates with this scatter-gatherer
     */
    @Override
    public void terminate() {
        try {
            executor.shutdown();
            // Blocks the caller until every queued and running scatterer has finished.
            // Long.MAX_VALUE seconds means there is in effect no timeout.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Error in execution", e);
            // If the wait is interrupted, queued scatterers are dropped and running ones are
            // interrupted.
            executor.shutdownNow();
        }
    }

    /**
     * Wraps a raw Scatterer to be run as a discrete unit of work.
     */
    class LocalRunner implements Runnable {

        private Scatterer local;

        public LocalRunner(Scatterer localRunner) {
            this.local = localRunner;
        }

        @Override
        public void run() {
            // An exception thrown by doScatter ends only this task. The pool replaces the worker
            // thread for later tasks.
            local.doScatter();
        }
    }
}
