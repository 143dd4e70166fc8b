/*
 * Supplies a bodiless HttpDelete for NSL calls. The parent builds the query string: format=json
 * first, then the credentials the request lists, the token and any request parameters.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.NslDeleteRequest;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

class ApigeeNslDeleteRequestBuilder extends AbstractApigeeNslRequestBuilder {

    private final NslDeleteRequest<?> request;

    ApigeeNslDeleteRequestBuilder(NslDeleteRequest<?> nslRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(nslRequest, serverConfig, clientConfig);
        this.request = nslRequest;
    }

    /**
     * A fresh object on each call, because getRequest changes it.
     */
    @Override
    HttpRequestBase getBaseRequest() {
        return new HttpDelete();
    }

}
