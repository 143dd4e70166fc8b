/*
 * Sends one HTTP request, converts the reply to a JsonResponse and turns recognised Apigee 401
 * errors into exceptions. execute hands this object, as its own callable, to the execution policy
 * and runs what the policy returns, so a policy can wrap call with locking or a retry. call asks
 * the builder for the request again on each invocation, so a retried call sends whatever the
 * builder returns at that moment.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.ILog;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

class ApigeeOperation implements NetworkOperation<JsonResponse>, NetworkOperationCallable<JsonResponse> {
    /**
     * Values of the JSON error field on a 401 reply that are mapped to exceptions; any other value
     * passes through.
     */
    private static final String ERROR_INVALID_TOKEN = "invalid_token";
    private static final String ERROR_INVALID_GRANT = "invalid_grant";

    private static final String JSON_APIGEE_ERROR = "error";

    private static final String TAG = "com.jalsalix.oneplussdk.net";

    private final HttpClient httpClient;
    private final RequestBuilder<HttpUriRequest> requestBuilder;
    private final ExecutionPolicy executionPolicy;
    private final ILog log;

    ApigeeOperation(final ExecutionPolicy executionPolicy, final HttpClient httpClient, final RequestBuilder<HttpUriRequest> requestBuilder, final ILog log) {
        this.executionPolicy = executionPolicy;
        this.httpClient = httpClient;
        this.requestBuilder = requestBuilder;
        this.log = log;
    }

    @Override
    public JsonResponse execute() {
        return executionPolicy.apply(this).call();
    }

    @Override
    @SneakyThrows
    public JsonResponse call() {
        try {
            HttpUriRequest httpUriRequest = requestBuilder.getRequest();
            logRequest(httpUriRequest);

            JsonResponse response = httpClient.execute(httpUriRequest, new JsonResponseHandler(log));

            // Only 401 replies are inspected; a 401 whose error field is missing or holds another
            // value is returned like any other response.
            if (response.getStatus() == HttpStatus.SC_UNAUTHORIZED) {
                // handle Apigee API errors
                handleApigeeErrors(response.getJsonObject().optString(JSON_APIGEE_ERROR));
            }
            return response;
        } catch (IOException e) {
            log.w(TAG, String.format("Request failed: %s", e.getMessage()));
            throw new NetworkOperationException(e);
        }
    }

    private void logRequest(final HttpUriRequest request) {
        // 3 = debug level, 2 = verbose level
        boolean trace = log.isLoggable(TAG, 3);
        boolean verbose = trace && log.isLoggable(TAG, 2);
        if (trace) {
            log.d(TAG, String.format("Sending request: %s", request.getRequestLine()));
        }
        if (verbose && (request instanceof HttpEntityEnclosingRequest)) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null) {
                log.v(TAG, entity.toString());
            }
        }
    }

    private void handleApigeeErrors(String apigeeError) {
        log.w(TAG, String.format("Authentication error: %s", apigeeError));
        if (ERROR_INVALID_TOKEN.equals(apigeeError)) {
            throw new InvalidAccessTokenException();
        }
        if (ERROR_INVALID_GRANT.equals(apigeeError)) {
            throw new InvalidGrantException();
        }
    }

}
