/*
 * Supplies a bodiless HttpGet for NSL calls, so all input travels in the query string the parent
 * builds, starting with format=json.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

class ApigeeNslGetRequestBuilder extends AbstractApigeeNslRequestBuilder {

    ApigeeNslGetRequestBuilder(NslGetRequest<?> nslRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(nslRequest, serverConfig, clientConfig);
    }

    /**
     * A new instance on each call, since getRequest changes it.
     */
    @Override
    HttpRequestBase getBaseRequest() {
        return new HttpGet();
    }

}
