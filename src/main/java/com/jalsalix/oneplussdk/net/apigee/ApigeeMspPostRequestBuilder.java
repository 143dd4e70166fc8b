/*
 * Sends an MSP request's JSON string as a POST body. getBaseRequest builds the HttpPost with its
 * entity, and the parent then sets the URI, credentials and headers.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPostJsonRequest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.InputStreamEntity;

class ApigeeMspPostRequestBuilder extends AbstractApigeeMspRequestBuilder {

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Kept with its concrete type because the parent's copy is private and typed only as
     * OnePlusRequest<?>, which gives no access to the post data.
     */
    private final MspPostJsonRequest<?> request;

    ApigeeMspPostRequestBuilder(MspPostJsonRequest<?> mspRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(mspRequest, serverConfig, clientConfig);
        this.request = mspRequest;
    }

    @Override
    HttpRequestBase getBaseRequest() {
        try {
            HttpPost apigeeRequest = new HttpPost();
            // The entity is set here, before the parent adds the URI and headers, and a null
            // entity is allowed.
            apigeeRequest.setEntity(getEntity());

            return apigeeRequest;
        } catch (UnsupportedEncodingException e) {
            throw new ClientServiceException("Error constructing MSP request entity", e);
        }
    }

    /**
     * Null post data means no entity, so the POST goes out with an empty body. The length is a
     * byte count in UTF-8, so a two-byte character counts as 2.
     */
    private HttpEntity getEntity() throws UnsupportedEncodingException {
        AbstractHttpEntity entity = null;

        if (request.getPostData() != null) {
            byte[] bytes = request.getPostData().getBytes("UTF-8");
            // Passing the exact length lets HttpClient send a Content-Length header instead of
            // chunking; for {"a":1} the length is 7.
            entity = new InputStreamEntity(new ByteArrayInputStream(bytes), bytes.length);
            entity.setContentType(CONTENT_TYPE_JSON);
        }

        return entity;
    }

}
