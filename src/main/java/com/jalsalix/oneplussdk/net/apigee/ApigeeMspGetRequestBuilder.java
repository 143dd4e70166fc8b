/*
 * Supplies a bodiless HttpGet for MSP calls; the parent fills in the URI, the MSP credentials, the
 * query parameters and the headers.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

class ApigeeMspGetRequestBuilder extends AbstractApigeeMspRequestBuilder{

    ApigeeMspGetRequestBuilder(MspGetRequest<?> mspRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(mspRequest, serverConfig, clientConfig);
    }

    /**
     * A new instance on each call, since getRequest changes the object it receives.
     */
    @Override
    HttpRequestBase getBaseRequest() {
        return new HttpGet();
    }

}
