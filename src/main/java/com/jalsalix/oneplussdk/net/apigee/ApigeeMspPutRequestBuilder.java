/*
 * Sends an MSP request's JSON string as a PUT body. getBaseRequest pairs an HttpPut with that
 * entity, and the parent then sets the URI, credentials and headers.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.InputStreamEntity;

class ApigeeMspPutRequestBuilder extends AbstractApigeeMspRequestBuilder {

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Kept typed because the parent's private request field offers no getPutData.
     */
    private final MspPutJsonRequest<?> request;

    ApigeeMspPutRequestBuilder(MspPutJsonRequest<?> mspRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(mspRequest, serverConfig, clientConfig);
        this.request = mspRequest;
    }

    @Override
    HttpRequestBase getBaseRequest() {
        try {
            HttpPut apigeeRequest = new HttpPut();
            apigeeRequest.setEntity(getEntity());

            return apigeeRequest;
        } catch (UnsupportedEncodingException e) {
            throw new ClientServiceException("Error constructing MSP request entity", e);
        }
    }

    /**
     * Null put data leaves the PUT without a body. The length is in bytes, not characters, using
     * UTF-8.
     */
    private HttpEntity getEntity() throws UnsupportedEncodingException {
        AbstractHttpEntity entity = null;

        if (request.getPutData() != null) {
            byte[] bytes = request.getPutData().getBytes("UTF-8");
            // A known length gives a Content-Length header rather than chunked transfer; "{}"
            // gives 2.
            entity = new InputStreamEntity(new ByteArrayInputStream(bytes), bytes.length);
            // The JSON content type is set only when a real entity exists.
            entity.setContentType(CONTENT_TYPE_JSON);
        }

        return entity;
    }

}
