package com.jalsalix.oneplussdk.net.apigee;

/**
 * Creates network operations from request builders, run under the factory's default policy or
 * the given one.
 */
public interface NetworkOperationFactory<Request, Response> {

    NetworkOperation<Response> newNetworkOperation(RequestBuilder<Request> requestBuilder);

    NetworkOperation<Response> newNetworkOperation(RequestBuilder<Request> requestBuilder, ExecutionPolicy executionPolicy);
}
