package com.jalsalix.plusgps.util;

/**
 * Callback interface for creating instances of classes that extend from the ThreadableService interface.
 *
 */
public interface ThreadedServiceFactory<T extends ThreadableService> {

    /**
     * Creates a new service instance.
     */
    T createInstance();

}
