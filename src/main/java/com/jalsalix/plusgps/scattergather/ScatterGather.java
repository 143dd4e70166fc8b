package com.jalsalix.plusgps.scattergather;

/**
 * Interface definition for classes that support the execution of a set of related tasks (a "Scatter")
 * and an aggregation of the results of those tasks (a "Gather") at some future point in time as determined
 * by the requester.
 * <p/>
 * Implementing classes should decide when the gather process begins.
 */
public interface ScatterGather {

    /**
     * Adds a piece of work to be completed some point in the future.  Implementing classes will decide when the
     * task will be executed and if/when it completes.
     *
     * @param scatterer An implementation of Scatterer to execute work within
     * @return A boolean value which will be true if the Scatterer was successfully added to the job queue.  This value indicates
     * queue status only, and not whether the scatter work completed successfully.
     */
    boolean addScatterer(Scatterer scatterer);

    /**
     * Releases all resources associates with this Scatter-Gatherer
     */
    void terminate();
}
