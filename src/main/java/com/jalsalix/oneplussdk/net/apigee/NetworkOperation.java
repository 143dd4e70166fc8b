package com.jalsalix.oneplussdk.net.apigee;

/**
 * Represents a network request.
 *
 */
interface NetworkOperation<Response> {

    /**
     * May throw NetworkOperationException even though it is not declared.
     */
    Response execute();
}
