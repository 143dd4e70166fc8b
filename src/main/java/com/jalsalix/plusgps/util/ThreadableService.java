package com.jalsalix.plusgps.util;

/**
 * This interface is to be implemented by any services that need to run in an execute loop
 * within a thread.
 *
 */
public interface ThreadableService {
    /**
     * This method is called in a loop on the thread created.
     */
    void execute();

    /**
     * This method is called when {@link ThreadedService#shutdown()} is called on the service holder.
     *
     * Note: Remember that this method is called from a different thread than execute so
     * proper synchronization needs to be used to clean up after the service.
     */
    void shutdown();
}
