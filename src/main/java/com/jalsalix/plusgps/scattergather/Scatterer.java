package com.jalsalix.plusgps.scattergather;

/**
 * Interface definition for units of work which may be executed in the context of a full scatter-gather implementation
 * at some future time.
 */
public interface Scatterer {

    /**
     * Completes a discrete portion of a larger scatter-gather operation.
     */
    void doScatter();

}
