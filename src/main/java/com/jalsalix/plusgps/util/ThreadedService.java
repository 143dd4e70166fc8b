/*
 * Keeps one background thread that calls a factory-made service's execute again and again,
 * sleeping delay milliseconds between calls, and lets callers start, stop and reach that service.
 * The isShutdown flag starts true, so calling shutdown before start, or twice in a row, throws.
 * Each start builds a new ServiceThread and so asks the factory for a new service instance.
 * shutdown interrupts the thread, then calls the service's shutdown from the caller's thread,
 * possibly while execute is still running.
 */
package com.jalsalix.plusgps.util;

import com.jalsalix.temp.Log;

/**
 * Runs a ThreadableService's execute loop on a background thread.
 *
 */
public final class ThreadedService<T extends ThreadableService> {

    private static final String TAG = ThreadedService.class.getSimpleName();
    private static final int DEFAULT_DELAY = 300;

    private ServiceThread<T> serviceThread;
    private ThreadedServiceFactory<T> factory;
    private long delay;
    private boolean isShutdown = true;

    public ThreadedService(ThreadedServiceFactory<T> factory) {
        this(factory, DEFAULT_DELAY);
    }

    public ThreadedService(ThreadedServiceFactory<T> factory, long delay) {
        this.factory = factory;
        this.delay = delay;
        // This thread is built but never started; start replaces it, so a service taken from
        // getService before start is not the one that runs.
        serviceThread = new ServiceThread<T>(factory, delay);
    }

    public ThreadedService<T> start() {
        if (isShutdown) {
            serviceThread = new ServiceThread<T>(factory, delay);
            serviceThread.start();
            isShutdown = false;
        }

        return this;
    }

    public void shutdown() {
        if (!isShutdown) {
            // The interrupt comes first so the loop exits at its next sleep or loop check; the
            // service shutdown below does not wait for the loop to end.
            serviceThread.interrupt();
            serviceThread.shutdown();
            isShutdown = true;
        } else {
            throw new RuntimeException("Attempting to shutdown threaded service that is already shutdown!");
        }
    }

    public boolean isStarted() {
        return !isShutdown;
    }

    public T getService() {
        if (serviceThread != null) {
            return serviceThread.getService();
        } else {
            throw new RuntimeException("Attempting to get a threaded service instance that has been shutdown!");
        }
    }

    private static final class ServiceThread<T extends ThreadableService> extends Thread {

        private T service;
        private long delay;

        private ServiceThread(ThreadedServiceFactory<T> factory, long delay) {
            long timeStart = System.currentTimeMillis();
            Log.i(TAG, "Starting service thread");
            this.service = factory.createInstance();
            this.delay = delay;
            long timeEnd = System.currentTimeMillis();
            Log.i(TAG, "Service thread started: " + service.getClass().getCanonicalName() + " - startup took "
                    + (timeEnd - timeStart) + "ms");
        }

        T getService() {
            return service;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    if (service != null) {
                        service.execute();
                    }
                    // An interrupt during execute leaves the flag set, so this sleep throws at
                    // once and the thread ends; with the default 300, the service runs about once
                    // every 300 ms plus the time execute takes.
                    sleep(delay);
                } catch (InterruptedException e) {
                    Log.w(TAG, "Shutting down service thread");
                    return;
                }
            }
        }

        void shutdown() {
            long timeStart = System.currentTimeMillis();
            Log.i(TAG, "Shutting down service thread");
            service.shutdown();
            long timeEnd = System.currentTimeMillis();
            Log.i(TAG, "Service thread shutdown: " + service.getClass().getCanonicalName() + " - shutdown took "
                    + (timeEnd - timeStart) + "ms");
        }
    }
}
