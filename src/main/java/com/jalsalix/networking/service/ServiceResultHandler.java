package com.jalsalix.networking.service;

/**
 * For asynchronous requests this is called on the worker thread, after the result is filled in.
 */
public interface ServiceResultHandler {

    /**
     * Handle the returned result from an asynchronous service call
     *
     * @param result the result from the service call
     */
    void handleServiceResult(ServiceResult result);
}
