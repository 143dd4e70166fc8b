/*
 * Supplies a bodiless HttpDelete; the parent then sets the URI, query parameters and headers,
 * using the MSP client_id and client_secret map.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.MspDeleteRequest;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

class ApigeeMspDeleteRequestBuilder extends AbstractApigeeMspRequestBuilder{

    ApigeeMspDeleteRequestBuilder(MspDeleteRequest<?> mspRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(mspRequest, serverConfig, clientConfig);
    }

    /**
     * A new object on each call, so built requests share no state.
     */
    @Override
    HttpRequestBase getBaseRequest() {
        return new HttpDelete();
    }

}
