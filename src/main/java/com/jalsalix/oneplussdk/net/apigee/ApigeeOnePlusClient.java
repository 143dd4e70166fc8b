/*
 * Adapts the SDK's typed NSL and MSP requests to HTTP calls against Apigee and turns the replies
 * back into typed results. Each public execute overload wraps its request in the matching Apigee
 * request builder and passes both to the private execute, which logs the request, gets a network
 * operation from the factory, runs it and lets the request interpret the status and JSON body. The
 * client keeps only final collaborators set in the constructor, so no state carries over between
 * calls.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.net.AuthenticationRevokedException;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspDeleteRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.net.spi.MspPostJsonRequest;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;
import com.jalsalix.oneplussdk.net.spi.NslDeleteRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.net.spi.OnePlusRequest;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * A stateless API client class for connecting and communicating with Apigee.
 *
 */
public class ApigeeOnePlusClient implements OnePlusClient {
    private static final String TAG = ApigeeOnePlusClient.class.getName();

    /**
     * Source of the operations that send each built HttpUriRequest and return its status plus JSON
     * body.
     */
    private final NetworkOperationFactory<HttpUriRequest, JsonResponse> networkOperationFactory;
    /**
     * Both configs are passed unchanged to every request builder; this class never reads them
     * itself.
     */
    private final ServerConfig serverConfig;
    private final ClientConfig clientConfig;
    private final ILog log;

    public ApigeeOnePlusClient(final NetworkOperationFactory<HttpUriRequest, JsonResponse> networkOperationFactory,
                               final ServerConfig serverConfig, final ClientConfig clientConfig, final ILog log) {
        this.networkOperationFactory = networkOperationFactory;
        this.serverConfig = serverConfig;
        this.clientConfig = clientConfig;
        this.log = log;
    }

    /**
     * The seven overloads differ only in which builder they create from the request and the two
     * configs before deferring to the private execute.
     */
    @Override
    public <Response> Response execute(final NslGetRequest<Response> request) {
        return execute(request, new ApigeeNslGetRequestBuilder(request, serverConfig, clientConfig));
    }

    @Override
    public <Response> Response execute(final NslPostRequest<Response> request) {
        return execute(request, new ApigeeNslPostRequestBuilder(request, serverConfig, clientConfig));
    }

    @Override
    public <Response> Response execute(final NslDeleteRequest<Response> request) {
        return execute(request, new ApigeeNslDeleteRequestBuilder(request, serverConfig, clientConfig));
    }

    @Override
    public <Response> Response execute(final MspGetRequest<Response> request) {
        return execute(request, new ApigeeMspGetRequestBuilder(request, serverConfig, clientConfig));
    }


    @Override
    public <Response> Response execute(final MspPutJsonRequest<Response> request) {
        return execute(request, new ApigeeMspPutRequestBuilder(request, serverConfig, clientConfig));
    }

    @Override
    public <Response> Response execute(final MspPostJsonRequest<Response> request) {
        return execute(request, new ApigeeMspPostRequestBuilder(request, serverConfig, clientConfig));
    }

    @Override
    public <Response> Response execute(final MspDeleteRequest<Response> request) {
        return execute(request, new ApigeeMspDeleteRequestBuilder(request, serverConfig, clientConfig));
    }


    /**
     * The path shared by all overloads. Any status, including 4xx and 5xx, reaches
     * request.handleResponse unless a 401 reply carries a recognised Apigee error.
     */
    private <Response> Response execute(final OnePlusRequest<Response> request, final RequestBuilder<HttpUriRequest> requestBuilder) {
        try {
            // network operations throw NetworkOperationException without declaring it;
            // this lets the compiler accept the catch clause below
            if (false) {
                throw (NetworkOperationException) null;
            }
            log.d(TAG, String.format("Executing request %s.", request));

            JsonResponse jsonResponse = getNetworkOperation(request, requestBuilder).execute();

            // The request decides how status and JSON map to its Response; with
            // JsonResponseHandler an empty or blank body arrives as an empty JSONObject, not null.
            return request.handleResponse(jsonResponse.getStatus(), jsonResponse.getJsonObject(), log);

        } catch (NetworkOperationException e) {
            // Covers I/O errors and bodies that are not a JSON object, which the response handler
            // raises as IOException and the operation wraps.
            throw new ClientServiceException("Error executing request", e);
        } catch (InvalidGrantException e) {
            // Raised when a 401 reply names invalid_grant; no refresh is tried for it, so the
            // caller learns that authentication is revoked.
            throw new AuthenticationRevokedException(e);
        }
    }

    /**
     * Requests with no user identity get the factory's default policy; requests with one are
     * wrapped so an invalid_token reply refreshes that identity's ticket and retries once.
     */
    private <Response> NetworkOperation<JsonResponse> getNetworkOperation(final OnePlusRequest<Response> request, final RequestBuilder<HttpUriRequest> requestBuilder) {
        return request.getUserIdentity() == null ?
                networkOperationFactory.newNetworkOperation(requestBuilder) :
                networkOperationFactory.newNetworkOperation(requestBuilder, new RefreshAuthenticationTicketPolicy(request.getUserIdentity()));
    }
}
