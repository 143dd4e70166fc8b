/*
 * Creates ApigeeOperation instances that share one HttpClient and log; a request given no explicit
 * policy gets a pass-through policy that runs the call once as is.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.ILog;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class ApigeeOperationFactory implements NetworkOperationFactory<HttpUriRequest, JsonResponse> {
    /**
     * The policy is stateless, so this single instance serves every operation from every factory.
     */
    private static final ExecutionPolicy DEFAULT_EXECUTION_POLICY = new NullExecutionPolicy();

    private final HttpClient httpClient;
    private final ILog log;

    public ApigeeOperationFactory(final HttpClient httpClient, final ILog log){
        this.httpClient = httpClient;
        this.log = log;
    }

    @Override
    public ApigeeOperation newNetworkOperation(RequestBuilder<HttpUriRequest> requestBuilder) {
        return newNetworkOperation(requestBuilder, DEFAULT_EXECUTION_POLICY);
    }

    @Override
    public ApigeeOperation newNetworkOperation(RequestBuilder<HttpUriRequest> requestBuilder, ExecutionPolicy executionPolicy) {
        return new ApigeeOperation(executionPolicy, httpClient, requestBuilder, log);
    }
}
